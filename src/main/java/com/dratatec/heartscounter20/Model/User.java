/*
 * Holds one player's name, email, pin, the counters ranked1 to ranked4, queenOfSpades, amountOf100
 * and totalPoints, and a map of friends keyed by string. The constructors chain from fewer to more
 * arguments. The no-argument form gives empty name and email, then all nine ints are zero, then a
 * fresh empty HashMap of friends. Name and email have private setters, so they are fixed after
 * construction. The counters and the friends map can be replaced through public setters.
 */
package com.dratatec.heartscounter20.Model;

import java.util.HashMap;
import java.util.Map;

public class User {

    private String userName;
    private String userEmail;
    private int pin;
    private int ranked1;
    private int ranked2;
    private int ranked3;
    private int ranked4;
    private int queenOfSpades;
    private int amountOf100;
    private int totalPoints;
    private Map<String, String> friends;



    public User() {
        this("", "");
    }

    public User(String userName, String userEmail) {
        // Argument order after name and email is pin, ranked1, ranked2, ranked3, ranked4,
        // queenOfSpades, amountOf100, totalPoints, so all eight here are zero.
        this(userName, userEmail, 0, 0, 0, 0, 0,0, 0,0);
    }
    public User(String userName, String userEmail, int pin, int ranked1, int ranked2, int ranked3, int ranked4,  int queenOfSpades, int amountOf100,  int totalPoints) {
        // Every User built through this or a shorter constructor gets its own new, empty, non-null
        // friends map.
        this(userName, userEmail, pin, ranked1, ranked2, ranked3, ranked4,  queenOfSpades, amountOf100, totalPoints, new HashMap<String, String>());
    }

    /**
     * Only this constructor takes a caller's map, and it keeps that exact HashMap instance, which
     * may be null.
     */
    public User(String userName, String userEmail, int pin, int ranked1, int ranked2, int ranked3, int ranked4,  int queenOfSpades, int amountOf100, int totalPoints, HashMap<String, String> friends) {
        setUserName(userName);
        setUserEmail(userEmail);
        setPin(pin);
        setRanked1(ranked1);
        setRanked2(ranked2);
        setRanked3(ranked3);
        setRanked4(ranked4);
        setQueenOfSpades(queenOfSpades);
        setAmountOf100(amountOf100);
        setTotalPoints(totalPoints);
        setFriends(friends);
    }

    public String getUserName() {
        return userName;
    }

    private void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    private void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public int getPin() {
        return pin;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    public int getRanked1() {
        return ranked1;
    }

    public void setRanked1(int ranked1) {
        this.ranked1 = ranked1;
    }

    public int getRanked2() {
        return ranked2;
    }

    public void setRanked2(int ranked2) {
        this.ranked2 = ranked2;
    }

    public int getRanked3() {
        return ranked3;
    }

    public void setRanked3(int ranked3) {
        this.ranked3 = ranked3;
    }

    public int getRanked4() {
        return ranked4;
    }

    public void setRanked4(int ranked4) {
        this.ranked4 = ranked4;
    }

    public int getQueenOfSpades() {
        return queenOfSpades;
    }

    public void setQueenOfSpades(int queenOfSpades) {
        this.queenOfSpades = queenOfSpades;
    }

    public int getAmountOf100() {
        return amountOf100;
    }

    public void setAmountOf100(int amountOf100) {
        this.amountOf100 = amountOf100;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    /**
     * Returns the stored map itself, so a caller's changes to it change this user.
     */
    public Map<String, String> getFriends() {
        return friends;
    }

    /**
     * Accepts any Map, unlike the full constructor, which takes only a HashMap. The reference is
     * stored without copying.
     */
    public void setFriends(Map<String, String> friends) {
        this.friends = friends;
    }
}

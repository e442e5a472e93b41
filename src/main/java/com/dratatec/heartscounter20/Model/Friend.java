/*
 * Pairs a user uid with a display name. The setters are private, so both values are fixed once
 * constructed. The no-argument constructor fills both with empty strings.
 */
package com.dratatec.heartscounter20.Model;

public class Friend {
    private String userName;
    private String userUid;

    public Friend(){
        this("", "");
    }

    /**
     * The uid comes first here, while getters and fields list the name first.
     */
    public Friend(String userUid, String userName) {
        setUserUid(userUid);
        setUserName(userName);
    }

    public String getUserUid() {
        return userUid;
    }

    private void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public String getUserName() {
        return userName;
    }

    private void setUserName(String userName) {
        this.userName = userName;
    }
}

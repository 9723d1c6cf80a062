// Stands in for the vendor cloud SDK (plain in-memory stand-in, see TuyaCloud).
package com.tuya.smart.android.user.bean;

public class User {
    private final String nickName;

    public User(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}

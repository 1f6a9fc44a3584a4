/*
 * Serializable holder for a user profile: avatar, nickname, gender, user name, bank fields, token,
 * state, coins, red packet, level, experience and commission, all kept as strings.
 */
package com.zalvitro.audioedit.util.entity;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserEntity implements Serializable {

    private String face;
    private String nickName;
    private String gender;
    private String userName;
    /**
     * The three bank fields default to "" while every other field starts null.
     */
    private String bankname = "";
    private String bankno = "";
    private String bankuser = "";
    private String token;
    private String state;
    private String coins;
    private String redpacket;
    private String levelname;
    private String experience;
    private String maxexperience;
    private String commission;




    /**
     * Lists every field except the three bank fields, so those never appear in this string while
     * the token does. Unset fields print as null.
     */
    @Override
    public String toString() {
        return "UserEntity{" +
                "face='" + face + '\'' +
                ", nickName='" + nickName + '\'' +
                ", gender='" + gender + '\'' +
                ", userName='" + userName + '\'' +
                ", token='" + token + '\'' +
                ", state='" + state + '\'' +
                ", coins='" + coins + '\'' +
                ", redpacket='" + redpacket + '\'' +
                ", levelname='" + levelname + '\'' +
                ", experience='" + experience + '\'' +
                ", maxexperience='" + maxexperience + '\'' +
                ", commission='" + commission + '\'' +
                '}';
    }
}

/*
 * Declares four private string fields for a user profile and no methods.
 */
package com.meldetor.danmu.app.entity;

public class UmengUserBean {

    private String uid;
    private String name;
    private String iconurl;
    private String gender;

}

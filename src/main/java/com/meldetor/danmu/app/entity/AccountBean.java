/*
 * Plain account record that AppCache stores as a fastjson string under a uid key and under a phone
 * key. fastjson reads and fills it through these getters and setters. Each stored copy is a
 * snapshot taken when it was saved.
 */
package com.meldetor.danmu.app.entity;

/**
 * sex: null 未知, 1 男, 0 女; birth is "yyyy-MM-dd"; bone and dogFood are numeric strings.
 */
public class AccountBean {
    private String userid;
    private String phone;
    private String name;
    private String icon;
    /**
     * Boxed, so a missing value stays null instead of turning into 0.
     */
    private Integer sex;
    private String birth;
    private String personalitySignature;
    private String bone;
    private String dogFood;
    /**
     * Boxed like sex: a missing level stays null, and unboxing it into an int would throw a
     * NullPointerException.
     */
    private Integer level;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getPersonalitySignature() {
        return personalitySignature;
    }

    public void setPersonalitySignature(String personalitySignature) {
        this.personalitySignature = personalitySignature;
    }

    public String getBone() {
        return bone;
    }

    public void setBone(String bone) {
        this.bone = bone;
    }

    public String getDogFood() {
        return dogFood;
    }

    public void setDogFood(String dogFood) {
        this.dogFood = dogFood;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }
}

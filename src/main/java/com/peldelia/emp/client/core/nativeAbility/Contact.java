/*
 * Holds one address-book entry as plain get/set fields. Every field starts as null, and each
 * setter stores the given value as is.
 */
package com.peldelia.emp.client.core.nativeAbility;

import java.util.HashMap;

/**
 * One address-book entry as ContactsBridge hands it to JS; fastjson serialises it through the
 * getters (phone and email as {phone0:..}, {email0:..} maps).
 */
public class Contact {

    /**
     * Setters keep the map reference they are given, so later changes to that map by the caller
     * show in this contact's output.
     */
    private HashMap<String, String> phone;
    private HashMap<String, String> email;
    /**
     * With fastjson's default settings, fields left null are left out of the JSON, so a contact
     * with no first name has no firstName key.
     */
    private String firstName;
    private String lastName;
    /**
     * Kept as a plain string; no date format is checked or applied here.
     */
    private String birthday;
    private String companyName;
    private String departmentName;
    private String jobTitle;
    private String note;
    private String nickName;

    /**
     * The getter names fix the JSON keys fastjson writes, such as "phone" and "firstName", so
     * renaming a getter renames the key seen by JS.
     */
    public HashMap<String, String> getPhone() {
        return phone;
    }

    public void setPhone(HashMap<String, String> phone) {
        this.phone = phone;
    }

    public HashMap<String, String> getEmail() {
        return email;
    }

    public void setEmail(HashMap<String, String> email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

}

package com.jaldalio.lite.mode;

/**
 * One email address suggested while typing an account.
 */
public class EmailBean {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

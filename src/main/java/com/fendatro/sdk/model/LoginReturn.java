/*
 * Holds a login result as nested value objects: the top level has one Info, which carries uid,
 * uname and a Ys_wz_0001 holding a login int. Only the constructors set the fields. GameActivity
 * builds one directly, with uid 10001, name player and login 1, to pass to onLoginReport.
 */
package com.fendatro.sdk.model;

/**
 * 登录结果
 */
public class LoginReturn {

    private Info info;

    public LoginReturn(Info info) {
        this.info = info;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String uid;
        private String uname;
        private Ys_wz_0001 ys_wz_0001;

        public Info(String uid, String uname, Ys_wz_0001 ys_wz_0001) {
            this.uid = uid;
            this.uname = uname;
            this.ys_wz_0001 = ys_wz_0001;
        }

        public String getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public Ys_wz_0001 getYs_wz_0001() {
            return ys_wz_0001;
        }
    }

    /**
     * 防沉迷信息
     */
    public static class Ys_wz_0001 {
        private int login;

        public Ys_wz_0001(int login) {
            this.login = login;
        }

        public int getLogin() {
            return login;
        }
    }
}

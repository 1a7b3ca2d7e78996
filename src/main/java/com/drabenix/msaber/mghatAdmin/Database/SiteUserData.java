package com.drabenix.msaber.mghatAdmin.Database;

/**
 * Gson stores these by field name, so renaming a field loses saved values.
 */
public class SiteUserData {

     public int idx;
     public String code;

    public String pref_pin;

    public String pref_spassID; // 핸드폰 삼성 패스 사용자 ID 개인정보 (전화번호그같은거)

    public int pref_spassIndex; // 삼성패스 인덱스번호입니다. (N번쨰지문인식)
    public boolean pref_isFinger; // 핸드폰 지문 사용유무........ 지문 스마트폰 등록 여부 판별

    public String pref_id;
    public String pref_password;
    public String pref_site;
    public String pref_user;
    public String pref_wallet;
}

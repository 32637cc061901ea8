package com.jalribex.limicampus.http.bean.user;

/**
 * The "data" of "User/infolist": the user's own details, with the same fields as the profile
 * shown for editing.
 */
public class UserDetailReturn extends UserSchoolInfoReturn {
}

// Stand-in for the platform's sign-in module (user centre API): the signed-in user as the KM code sees it.
package com.branovik.uc.api.model;

/**
 * 当前登录用户
 */
public interface IUser {

    String getUserId();

    String getAccount();

    String getUsername();

    String getFullname();
}

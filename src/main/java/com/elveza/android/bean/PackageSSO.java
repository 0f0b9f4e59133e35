package com.elveza.android.bean;

/**
 * 通行证 SSO 登录应答，由本地库 ssologin 的 SSOLogin.GetLogin2Resp 使用
 */
public class PackageSSO
{
}

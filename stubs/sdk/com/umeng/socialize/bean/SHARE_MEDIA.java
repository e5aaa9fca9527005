// Stand-in for the social-share SDK: the share targets the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	GENERIC, SINA, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, TENCENT, RENREN, DOUBAN, GOOGLEPLUS, EMAIL
}

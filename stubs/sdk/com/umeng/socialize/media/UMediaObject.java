// Stand-in for the social-share SDK: anything that can be set as the media of a share.
package com.umeng.socialize.media;

public interface UMediaObject {
}

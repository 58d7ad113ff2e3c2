// Stand-in for GSYVideoPlayer's GSYVideoOptionBuilder (not served): the app only creates one (in
// ImagePagerAdapter) and sets no option on it, so it holds nothing.
package com.shuyu.gsyvideoplayer.builder;

public class GSYVideoOptionBuilder {
}

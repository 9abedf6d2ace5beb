// Stand-in for the LanSo video editor's com.lansosdk.videoeditor.VideoLayoutParam (not served by
// any registry here): one video's place and size in a layout.
package com.lansosdk.videoeditor;

public class VideoLayoutParam {
    public String video;
    public int x;
    public int y;
    public int scaleW;
    public int scaleH;
}

// Stand-in for the Udesk customer-service SDK's cn.udesk.UdeskUtil (not served by any registry
// here): the media-kind helper the picker's results are sorted with.
package cn.udesk;

public class UdeskUtil {

    /** The kind of a MIME type: 1 image, 2 video, 3 audio, 0 anything else. */
    public static int isPictureType(String pictureType) {
        if (pictureType == null) {
            return 0;
        }
        if (pictureType.startsWith("image")) {
            return 1;
        }
        if (pictureType.startsWith("video")) {
            return 2;
        }
        if (pictureType.startsWith("audio")) {
            return 3;
        }
        return 0;
    }
}

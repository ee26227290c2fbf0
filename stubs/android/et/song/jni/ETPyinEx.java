/*
 * Stand-in for et.song.jni.ETPyinEx (the fallback of the native pinyin library, not served):
 * hands on to pinyin4j like ETPyin.
 */
package et.song.jni;

public class ETPyinEx {

    public static String Pyin(String text) {
        return ETPyin.toPinyin(text);
    }
}

/*
 * Splits decoded code strings into their fields by peeling them off from the end. splitCrudeCode
 * cuts a raw code into a 108-character encrypted head and a plain tail. parseCodeDrawingInfo reads
 * a plain string from the back, taking dot-prefixed fields and two fixed-width fields in turn.
 * parseEncryptedCodeInfo first calls splitCrudeCode, then repeats the same steps on the tail. Both
 * parsers expect the full layout: a missing dot where one is sought, or too few characters for a
 * fixed-width field, makes substring throw StringIndexOutOfBoundsException.
 */
package com.priberio.decode.code;

import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CrudeCode;

public class CodeParser {
    private static String dotRegex = "\\.";
    /**
     * lastIndexOf, contains and replace take this string literally, not as a regex.
     */
    private static String dot = ".";
    public static CrudeCode splitCrudeCode(String code) {//分割密文
        // The input needs at least 108 characters, or substring throws; a code of exactly 108
        // characters gives an empty marking string.
        String encryptionCode = code.substring(0, 108);
        // 前108位是密文，后面是明文
        CrudeCode crudeCode = new CrudeCode();
        crudeCode.setCrudeCode(code);
        crudeCode.setEncryptionCode(encryptionCode);
        crudeCode.setMarkingString(code.substring(108, code.length()));
        return crudeCode;
    }



    /**
     * 防伪码从后往前依次为：.点大小、.cid、.vid、质量(5位)、点距(4位)、.decodeState，其余为防伪类型
     * @param code 防伪码
     */
    public static CodeDrawingInfo parseCodeDrawingInfo(String code) {
        String dotinfoString;
        String vid;
        String cid;
        String decodeState;
        String antiFakeType;
        String codeDrawingQuality;
        String dotSize;
        String dotSpacing;
        // Each step finds the last remaining dot, takes the text from it to the end, and cuts the
        // working string just before it. For example, "AB.7120095.00.12.34.5" gives dotSize ".5"
        // (with its dot kept), cid "34", vid "12", quality "95.00" turned into "9500", spacing
        // "1200", decodeState "7" and antiFakeType "AB".
        int dotSizeIndex = code.lastIndexOf(dot);
        dotinfoString = code.substring(0, dotSizeIndex);
        dotSize = code.substring(dotSizeIndex,code.length());

        //找出防伪编号
        int cidDotIndex = dotinfoString.lastIndexOf(dot);
        cid = dotinfoString.substring(cidDotIndex, dotinfoString.length()).replace(dot, "");
        dotinfoString = dotinfoString.substring(0, cidDotIndex);
        //找出验证编号
        int vidDotIndex = dotinfoString.lastIndexOf(dot);
        vid = dotinfoString.substring(vidDotIndex, dotinfoString.length()).replace(dot, "");
        Code codeIds = new Code();
        codeIds.setVid(vid);
        codeIds.setCid(cid);
        dotinfoString = dotinfoString.substring(0, vidDotIndex);
        //找出质量
        int length = dotinfoString.length();
        // Quality is the last five characters rather than a dot field, so a dot inside it, as in
        // "95.00", counts among the five and is then removed.
        codeDrawingQuality = dotinfoString.substring(length - 5, length).replace(dot, "");
        dotinfoString = dotinfoString.substring(0, length - 5);
        //找出点距
        int spacingEnd = dotinfoString.length();
        dotSpacing = dotinfoString.substring(spacingEnd - 4, spacingEnd);
        // A dot that falls among the four spacing characters is stripped from the value.
        if (dotSpacing.contains(dot)) {
            dotSpacing = dotSpacing.replace(dot, "");
        }
        dotinfoString = dotinfoString.substring(0, spacingEnd - 4);

        //找出防伪码类型
        int stateDotIndex = dotinfoString.lastIndexOf(dot);
        decodeState = dotinfoString.substring(stateDotIndex, dotinfoString.length()).replace(dot, "");
        // Every dot left in the type is removed, so "A.B" before the state becomes "AB".
        antiFakeType = dotinfoString.substring(0, stateDotIndex).replace(dot, "");

        CodeDrawingInfo c = new CodeDrawingInfo();
        // The whole input string, dot size included, is stored as the marking string.
        c.setMarkingString(code);
        c.setAntiFakeType(antiFakeType);
        c.setCode(codeIds);
        c.setCodeDrawingQuality(codeDrawingQuality);
        c.setDecodeState(decodeState);
        c.setDotSpacing(dotSpacing);
        c.setDotSize(dotSize);//点大小
        return c;
    }





    /**
     * 先分出密文，再按 parseCodeDrawingInfo 的格式解析明文（不含点大小）
     * @param code 带密文的原始码
     */
    public static CodeDrawingInfo parseEncryptedCodeInfo(String code) {
        CrudeCode crudeCode = CodeParser.splitCrudeCode(code);
        String encryptionCode = crudeCode.getEncryptionCode();
        String markingString = crudeCode.getMarkingString();

        String dotinfoString;
        String vid;
        String cid;
        String decodeState;
        String antiFakeType;
        String codeDrawingQuality;
        String dotSpacing;
        // Only the plain tail is parsed here; its last dot field is cut off as in
        // parseCodeDrawingInfo, but no dot size is set on the result.
        int dotSizeIndex = markingString.lastIndexOf(dot);
        dotinfoString = markingString.substring(0, dotSizeIndex);
        markingString.substring(dotSizeIndex, markingString.length());

        //找出防伪编号
        int cidDotIndex = dotinfoString.lastIndexOf(dot);
        cid = dotinfoString.substring(cidDotIndex, dotinfoString.length()).replace(dot, "");
        dotinfoString = dotinfoString.substring(0, cidDotIndex);
        //找出验证编号
        int vidDotIndex = dotinfoString.lastIndexOf(dot);
        vid = dotinfoString.substring(vidDotIndex, dotinfoString.length()).replace(dot, "");
        Code codeIds = new Code();
        codeIds.setVid(vid);
        codeIds.setCid(cid);
        dotinfoString = dotinfoString.substring(0, vidDotIndex);

        //找出质量
        int length = dotinfoString.length();
        codeDrawingQuality = dotinfoString.substring(length - 5, length).replace(dot, "");
        dotinfoString = dotinfoString.substring(0, length - 5);
        //找出点距
        int spacingEnd = dotinfoString.length();
        dotSpacing = dotinfoString.substring(spacingEnd - 4, spacingEnd);
        if (dotSpacing.contains(dot)) {
            dotSpacing = dotSpacing.replace(dot, "");
        }
        dotinfoString = dotinfoString.substring(0, spacingEnd - 4);

        //找出防伪码类型
        int stateDotIndex = dotinfoString.lastIndexOf(dot);
        decodeState = dotinfoString.substring(stateDotIndex, dotinfoString.length()).replace(dot, "");
        antiFakeType = dotinfoString.substring(0, stateDotIndex).replace(dot, "");

        CodeDrawingInfo c = new CodeDrawingInfo();
        // Unlike parseCodeDrawingInfo, the result carries the 108-character encrypted head, and
        // its marking string is only the plain tail.
        c.setEncryptionCode(encryptionCode);
        c.setMarkingString(markingString);
        c.setAntiFakeType(antiFakeType);
        c.setCode(codeIds);
        c.setCodeDrawingQuality(codeDrawingQuality);
        c.setDecodeState(decodeState);
        c.setDotSpacing(dotSpacing);
        return c;
    }
}

/*
 * Lays out text for fixed-width printed lines. formatPrintString wraps one string into padded
 * lines of equal width, and formatPrintLine builds a separator line. combine and combineToString
 * join several such column lists side by side, row by row. Width is counted in units: an ASCII
 * character takes one and any other character takes two.
 */
package com.telvebex.core.utils;

import java.util.ArrayList;
import java.util.List;

public class PrintFormater {
    /**
     * 格式化字符串 用以计算打印字符一行最长可支持的字符长度
     * 如一行最长为30个字符， 其中一半是中文则maxLength为30 + 0.5*30
     */
    public static List<String> formatPrintString(String str, int maxLength, String placeHolder, int placeHolderAlign) {
        List<String> listString = new ArrayList<>();

        // Null or blank text yields a single line of maxLength placeholders.
        if(StringUtil.isEmptyString(str)) {
            String tmp = StringUtil.emptyString();
            for(int i=0;i<maxLength;i++) {
                tmp += placeHolder;
            }
            listString.add(tmp);

            return listString;
        }

        char[] arr = str.toCharArray();
        int counter = 0;
        List<PrintLine> list = new ArrayList<>();
        String tmp = StringUtil.emptyString();
        // 换行时不前进, 当前字符放到下一行
        for(int i=0; i<arr.length;) {
            char ch = arr[i];
            if(ch >= 0 && ch <= 127) {
                if(counter + 1 > maxLength - 1) {
                    PrintLine line = new PrintLine();
                    line.setOrgString(tmp);
                    line.setCurrLength(counter);
                    list.add(line);

                    tmp = StringUtil.emptyString();
                    counter = 0;
                }
                else {
                    counter = counter + 1;
                    tmp += ch;
                    i++;
                }
            }
            else {
                if(counter + 2 > maxLength - 1) {
                    PrintLine line = new PrintLine();
                    line.setOrgString(tmp);
                    line.setCurrLength(counter);
                    list.add(line);

                    tmp = StringUtil.emptyString();
                    counter = 0;
                }
                else {
                    counter = counter + 2;
                    tmp += ch;
                    i++;
                }
            }
        }

        if(!StringUtil.isEmptyString(tmp)) {
            PrintLine line = new PrintLine();
            line.setOrgString(tmp);
            line.setCurrLength(counter);
            list.add(line);
        }

        // Each line gets one placeHolder per missing unit up to maxLength: align 0 puts the
        // padding in front, any other value puts it behind. For example maxLength 5, "abcdef",
        // align 1 and a space give "abcd " and "ef   ".
        for(PrintLine item : list) {
            if(item.getCurrLength()  < maxLength) {
                String tmp2 = item.getOrgString();
                //前部填充
                if(placeHolderAlign == 0) {
                    for(int i=item.getCurrLength(); i < maxLength; i++) {
                        tmp2 =  placeHolder + tmp2;
                    }
                }
                else {
                    for(int i=item.getCurrLength(); i < maxLength; i++) {
                        tmp2 =  tmp2 + placeHolder;
                    }
                }
                listString.add(tmp2);
            }
            else {
                listString.add(item.getOrgString());
            }

            item.setCurrLength(maxLength);
        }

        return listString;
    }

    /**
     * Repeats placeHoder maxLength times; a maxLength of 0 or less gives an empty string.
     */
    public static String formatPrintLine(int maxLength, String placeHoder) {
        String tmp = StringUtil.emptyString();
        for(int i=0;i<maxLength;i++) {
            tmp += placeHoder;
        }

        return tmp;
    }


    /**
     * Each combined row is followed by "\r\n", including the last row.
     */
    public static String combineToString(List<String> mainList, List<String>... subList) {
        List<String> result = combine(mainList, subList);
        String tmp = StringUtil.emptyString();
        for(String item: result) {
            tmp += item + "\r\n";
        }
        return tmp;
    }

    /**
     * Row i is mainList's row i followed by each subList's row i, skipping any list that is too
     * short, and the result has as many rows as the longest list. For example main ["a","b"] and
     * sub ["1"] give ["a1","b"]. With no subList, the same mainList object is returned rather than
     * a new list.
     */
    public static List<String> combine(List<String> mainList, List<String>... subList) {
        if(subList.length == 0) {
            return mainList;
        }

        List<String> listResult = new ArrayList<>();
        int maxSize = mainList.size();

        for(int i=0; i<subList.length; i++) {
            List<String> tmp = subList[i];
            if(tmp.size() > maxSize) {
                maxSize = tmp.size();
            }
        }

        for(int i=0; i<maxSize;i++) {
            String tmp = StringUtil.emptyString();
            if(mainList.size() > i) {
                tmp += mainList.get(i);
            }

            for(int j=0; j<subList.length; j++) {
                List<String> tmpList = subList[j];
                if(tmpList.size() > i) {
                    tmp += tmpList.get(i);
                }
            }
            listResult.add(tmp);
        }

        return listResult;
    }
}

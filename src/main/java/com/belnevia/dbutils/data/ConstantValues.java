/*
 * Shared constants: a marker string, a file-suffix regex, three scheme-less host names and eight
 * #RRGGBB colour strings.
 */
package com.belnevia.dbutils.data;

public class ConstantValues {

    public static final String NULL = "null";


    //判断文件txt,png等的正则表达式
    public static final String Regex_remove_file_suffix = "[.][^.]+$";


    public static final String link_baidu = "www.baidu.com";
    public static final String link_bilibili = "www.bilibili.com";
    public static final String link_google = "www.google.com";


    /*
    material design 基础颜色
    清晰,可访问，低饱和度
     */
    public static final String[] BASE_COLOR_VALUE = {
            "#FFCDD2",
            "#FFE0B2",
            "#FFF9C4",
            "#C8E6C9",
            "#B2EBF2",
            "#BBDEFB",
            "#E1BEE7",
            "#CFD8DC"
    };

}

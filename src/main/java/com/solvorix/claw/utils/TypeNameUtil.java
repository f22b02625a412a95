/*
 * Turns a numeric task type into a fixed display label, covering codes 1 through 30 and giving an
 * empty string for anything else.
 */
package com.solvorix.claw.utils;

/**
 * 枚举类型转化名字工具类
 */
public class TypeNameUtil {

    /**
     * Checks the codes one by one in ascending order, and each code returns its own label. Adding
     * a type means adding a branch here, or callers will get the empty fallback. Zero, negative
     * numbers and any value above 30 all fall through to the end.
     */
    public static String JumpRouterTaskId(int type) {
        if (type == 1) {
            return "AI图片";
        } else if (type == 2) {
            return "文生视频";
        } else if (type == 3) {
            return "Ai主题写歌";
        } else if (type == 4) {
            return "图生视频";
        } else if (type == 5) {
            return "图片跳舞";
        } else if (type == 6) {
            return "AI口播视频";
        }else if (type == 7) {
            return "老照片动起来";
        }else if (type == 8) {
            return "跨时空拥抱";
        }else if (type == 9) {
            return "图片唱歌";
        }else if (type == 10) {
            return "黑白照片上色";
        }else if (type == 11) {
            return "AI增肌";
        }else if (type == 12) {
            return "AI融合视频";
        }else if (type == 13) {
            return "AI改图";
        }else if (type == 14) {
            return "AI写真";
        }else if (type == 15) {
            return "AI画质变清晰";
        }else if (type == 16) {
            return "表情模仿秀";
        }else if (type == 17) {
            return "创意特效";
        }else if (type == 18) {
            return "AI扩图";
        }else if (type == 19) {
            return "智能抠图";
        }else if (type == 20) {
            return "AI试衣";
        }else if (type == 21) {
            return "图像翻译";
        }else if (type == 22) {
            return "创意海报";
        }else if (type == 23) {
            return "首尾帧视频";
        }else if (type == 24) {
            return "AI数字人";
        }else if (type == 25) {
            return "AI歌词写歌";
        }else if (type == 26) {
            return "AI纯音乐";
        }else if (type == 27) {
            return "AI宠物唱歌";
        }else if (type == 28) {
            return "多图生图";
        }else if (type == 29) {
            return "配音效";
        }else if (type == 30) {
            return "配音解说";
        }else{
            // An empty string rather than null, so callers can show the result directly without a
            // null check.
            return "";
        }
    }
}

/*
 * Holds one comment on a violation hot-spot post as plain string fields with getters and setters,
 * plus a numeric view of the count field and a debug string.
 */
package com.talvalio.model.entity;

import com.drarinor.applib.utils.CastUtils;

/**
 * 违章热点评论
 */
public class ViolationHotPointComment {
    /**
     * Every field is a String, including counts and the floor, so numeric use has to go through a
     * conversion such as getCommentCountInt.
     */
    private String id;//评论id
    private String headImgUrl;//评论者头像
    private String commentator;//评论者
    private String commentTime;//评论时间
    private String comment;//评论内容
    /**
     * Despite the field name, the inline note describes this as a like count, while reply totals
     * are kept separately in commentReplyCount.
     */
    private String commentCount;//点赞数量
    private String hpId;//违章热点帖子ID
    private String commentReplyURL;//跳转到评论详情页
    private String commentReplyCount;//回复数量
    private String commentURL;//评论URL
    private String commentFloor;//评论楼层

    /**
     * Every field starts as an empty string, so a freshly built object returns "" rather than null
     * from each getter until a setter stores something else, null included.
     */
    public ViolationHotPointComment() {
        this.id = "";
        this.headImgUrl = "";
        this.commentator = "";
        this.commentTime = "";
        this.comment = "";
        this.commentCount = "";
        this.hpId = "";
        this.commentReplyURL = "";
        this.commentReplyCount = "";
        this.commentURL = "";
        this.commentFloor = "";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getCommentator() {
        return commentator;
    }

    public void setCommentator(String commentator) {
        this.commentator = commentator;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentCount() {
        return commentCount;
    }


    /**
     * Hands the stored text and 0 to CastUtils.castToInt and returns its int; the field itself
     * stays a string, so callers needing arithmetic use this instead of getCommentCount.
     */
    public int getCommentCountInt() {
        return CastUtils.castToInt(this.commentCount, 0);
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getHpId() {
        return hpId;
    }

    public void setHpId(String hpId) {
        this.hpId = hpId;
    }

    public String getCommentReplyURL() {
        return commentReplyURL;
    }

    public void setCommentReplyURL(String commentReplyURL) {
        this.commentReplyURL = commentReplyURL;
    }

    public String getCommentReplyCount() {
        return commentReplyCount;
    }

    public void setCommentReplyCount(String commentReplyCount) {
        this.commentReplyCount = commentReplyCount;
    }

    public String getCommentURL() {
        return commentURL;
    }

    public void setCommentURL(String commentURL) {
        this.commentURL = commentURL;
    }

    public String getCommentFloor() {
        return commentFloor;
    }

    public void setCommentFloor(String commentFloor) {
        this.commentFloor = commentFloor;
    }

    @Override
    public String toString() {
        // Wraps each string field in single quotes, so an empty field prints as '' and a null one
        // as 'null', which keeps the two apart in logs.
        return "ViolationHotPointComment{" +
                "id='" + id + '\'' +
                ", headImgUrl='" + headImgUrl + '\'' +
                ", commentator='" + commentator + '\'' +
                ", commentTime='" + commentTime + '\'' +
                ", comment='" + comment + '\'' +
                ", commentCount='" + commentCount + '\'' +
                ", hpId='" + hpId + '\'' +
                ", commentReplyURL='" + commentReplyURL + '\'' +
                ", commentReplyCount='" + commentReplyCount + '\'' +
                ", commentURL='" + commentURL + '\'' +
                ", commentFloor='" + commentFloor + '\'' +
                '}';
    }
}

/*
 * Pairs a list of picture records with a list of video records, the video type coming from the
 * com.hl.robot.data package.
 */
package com.hl.robot.domains;

import com.hl.robot.data.VedioDetailInfo;

import java.util.List;

/**
 * 图片列表和视频列表
 */
public class PictureAndVeidoList {
    private List<PictureDetailInfo> pictureInfoList;
    private List<VedioDetailInfo> vedioInfoList;

    /**
     * Getters and setters pass the list references through as given, and both lists are null until
     * set.
     */
    public List<PictureDetailInfo> getPictureInfoList() {
        return pictureInfoList;
    }

    public void setPictureInfoList(
            List<PictureDetailInfo> pictureInfoList) {
        this.pictureInfoList = pictureInfoList;
    }

    public List<VedioDetailInfo> getVedioInfoList() {
        return vedioInfoList;
    }

    public void setVedioInfoList(List<VedioDetailInfo> vedioInfoList) {
        this.vedioInfoList = vedioInfoList;
    }

}

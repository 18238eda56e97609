/*
 * Describes one launch advertisement as parsed by Gson from the server's upper-case JSON keys, and
 * lets it travel between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor form a pair. The first writes the seven fields in a fixed order and the second reads
 * them back in that same order. Any field that is added, removed or reordered must therefore
 * change in both places.
 */
package com.garvito.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 启动广告
 */
public class AdvertiseBean implements Parcelable {
    @SerializedName("TITLE")
    private String title;
    /** 点击广告打开的网页 */
    @SerializedName("URL")
    private String url;
    /** 展示秒数，0 表示默认 3 秒 */
    @SerializedName("SECOND")
    private int second;
    /**
     * Paired with imageName below; both values come straight from the server and nothing here
     * checks or combines them.
     */
    @SerializedName("IMAGE_PATH")
    private String imagPath;
    @SerializedName("IMAGE_NAME")
    private String imageName;
    /** 展示开始时间 /Date(ms)/ */
    @SerializedName("START_TIME")
    private String startTime;
    /** 展示结束时间 /Date(ms)/ */
    @SerializedName("END_TIME")
    private String endTime;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getSecond() {
        return second;
    }

    public String getImagPath() {
        return imagPath;
    }

    public String getImageName() {
        return imageName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(url);
        out.writeInt(second);
        out.writeString(imagPath);
        out.writeString(imageName);
        out.writeString(startTime);
        out.writeString(endTime);
    }

    /**
     * Android finds this static field by name to rebuild the object; newArray only allocates,
     * leaving every slot null.
     */
    public static final Parcelable.Creator<AdvertiseBean> CREATOR = new Parcelable.Creator<AdvertiseBean>() {
        public AdvertiseBean createFromParcel(Parcel in) {
            return new AdvertiseBean(in);
        }

        public AdvertiseBean[] newArray(int size) {
            return new AdvertiseBean[size];
        }
    };

    private AdvertiseBean(Parcel in) {
        title = in.readString();
        url = in.readString();
        second = in.readInt();
        imagPath = in.readString();
        imageName = in.readString();
        startTime = in.readString();
        endTime = in.readString();
    }
}

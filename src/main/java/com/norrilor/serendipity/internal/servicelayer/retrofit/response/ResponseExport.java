package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Response of the export endpoint.
 */
public class ResponseExport implements Serializable {
    /**
     * Both fields come only from the response JSON; with no setters or constructor, a key absent
     * from the response stays null and its getter returns null.
     */
    public static final long serialVersionUID = 7242706289835674182L;

    /**
     * Status of the export request.
     */
    @SerializedName("status")
    public String status;

    /**
     * Id of the export request.
     */
    @SerializedName("export_id")
    public String exportId;

    /**
     * export_id referred - 'exportId'
     */
    public String getExportId() {
        return exportId;
    }

    /**
     * Status of the export request.
     */
    public String getStatus() {
        return status;
    }

    @NonNull
    @Override
    public String toString() {
        return "ResponseExport{" +
                "status='" + status + '\'' +
                ", exportId='" + exportId + '\'' +
                '}';
    }
}

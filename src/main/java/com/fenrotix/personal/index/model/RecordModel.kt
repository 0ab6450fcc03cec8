/*
 * Gson-mapped response of meter-reading records: a top-level code and message string plus a list
 * of entries, one per submeter reading.
 */
package com.fenrotix.personal.index.model

import com.google.gson.annotations.SerializedName

/**
 *抄表记录
 */
data class RecordModel( @SerializedName("data")
		var data: List<Data>, @SerializedName("code")
		var code: String, @SerializedName("msg")
		var msg: String) {
	/**
	 * One reading entry; updatetime is parsed as a Long.
	 */
	data class Data(
			/*分表读度*/
			@SerializedName("meternum")
			var meternum: String,
			/*分表号*/
			@SerializedName("meternuma")
			var meternuma: String,
			/*日期*/
			@SerializedName("updatetime")
			var updatetime: Long,
			/*抄分表手机号*/
			@SerializedName("username")
			var username: String
	)
}

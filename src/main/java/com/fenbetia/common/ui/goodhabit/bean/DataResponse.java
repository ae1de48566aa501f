/*
 * Server reply whose data field is a single MuduTypeBean, not a list.
 */
package com.fenbetia.common.ui.goodhabit.bean;

import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.MuduTypeBean;

public class DataResponse extends BaseResponseBean {
    public MuduTypeBean data;
}

/*
 * Server reply envelope that adds a typed data payload to the fields inherited from BaseResponse.
 */
package com.elnolor.network.base.retrofit;

import com.elnolor.network.base.BaseResponse;

import java.io.Serializable;

public class NetWorkResponse<E> extends BaseResponse implements Serializable {

    private E data;

    public E getData() {
        return data;
    }

}

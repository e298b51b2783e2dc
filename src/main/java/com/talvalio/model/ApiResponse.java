package com.talvalio.model;

/**
 * Reply of the legacy order, pay, licence and comment clients; the same shape as a gateway reply.
 */
public class ApiResponse extends BaseResponse {
}

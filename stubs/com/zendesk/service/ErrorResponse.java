// Stand-in for the Zendesk SDK's ErrorResponse.
package com.zendesk.service;

public interface ErrorResponse {

    String getReason();
}

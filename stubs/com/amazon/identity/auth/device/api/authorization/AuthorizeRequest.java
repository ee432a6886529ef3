/*
 * Stand-in for Login with Amazon (not served): an interactive sign-in request with its scopes.
 */
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.List;

public class AuthorizeRequest {
    final RequestContext m_requestContext;
    final List<Scope> m_scopes = new ArrayList<>();

    private AuthorizeRequest(RequestContext _requestContext) {
        m_requestContext = _requestContext;
    }

    public static class Builder {
        private final AuthorizeRequest m_request;

        public Builder(RequestContext _requestContext) {
            m_request = new AuthorizeRequest(_requestContext);
        }

        public Builder addScope(Scope _scope) {
            m_request.m_scopes.add(_scope);
            return this;
        }

        public AuthorizeRequest build() {
            return m_request;
        }
    }
}

// Small replacement for the face-verification SDK's AndroidClientConfig (not the real SDK): the client configuration's upload part.
package com.veldavan.face.config;

public class AndroidClientConfig {
    public Upload upload;

    public Upload getUpload() {
        return upload;
    }
}

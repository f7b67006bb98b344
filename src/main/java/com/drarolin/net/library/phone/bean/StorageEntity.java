package com.drarolin.net.library.phone.bean;

/**
 * An upload token of the file storage: base url, token, bucket and the file name to store under.
 */
public class StorageEntity extends BaseAppEntity {
    private Content content;

    public Content getContent() {
        return content;
    }

    /**
     * The answer's content.
     */
    public static class Content {
        private String base_url;
        private String store_token;
        private String bucket;
        private String file_name;

        public String getBase_url() {
            return base_url;
        }

        public String getStore_token() {
            return store_token;
        }

        public String getBucket() {
            return bucket;
        }

        public String getFile_name() {
            return file_name;
        }
    }
}

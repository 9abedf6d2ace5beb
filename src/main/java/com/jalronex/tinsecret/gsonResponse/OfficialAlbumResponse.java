/*
 * Maps a feed reply: a success flag, a message and a data object whose albums list holds entries
 * of images, text, a creation time and a poster. Callers walk status, then data, then albums, then
 * each entry's user, and each level may be null when its key is missing.
 */
package com.jalronex.tinsecret.gsonResponse;

import java.util.List;

/**
 * The official album feed.
 */
public class OfficialAlbumResponse {
    private boolean status;
    private String msg;
    private DataBean data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Null rather than empty when the reply has no albums key, so loops over it should guard
         * against null.
         */
        private List<AlbumsBean> albums;

        public List<AlbumsBean> getAlbums() {
            return albums;
        }

        public void setAlbums(List<AlbumsBean> albums) {
            this.albums = albums;
        }

        public static class AlbumsBean {
            /**
             * A list of strings, one per image. It may be null or empty, so code that shows an
             * entry must not assume a first element.
             */
            private List<String> images;
            private String text;
            /**
             * A 32-bit int, so it holds values only up to 2147483647 whatever unit the server
             * uses; a missing key reads as 0.
             */
            private int createdTime;
            /**
             * Holds the poster's avatar and username, and is null if the entry has no user object.
             */
            private UserBean user;

            public List<String> getImages() {
                return images;
            }

            public void setImages(List<String> images) {
                this.images = images;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public int getCreatedTime() {
                return createdTime;
            }

            public void setCreatedTime(int createdTime) {
                this.createdTime = createdTime;
            }

            public UserBean getUser() {
                return user;
            }

            public void setUser(UserBean user) {
                this.user = user;
            }

            public static class UserBean {
                private String avatar;
                private String username;

                public String getAvatar() {
                    return avatar;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public String getUsername() {
                    return username;
                }

                public void setUsername(String username) {
                    this.username = username;
                }
            }
        }
    }
}

/*
 * Holds a three-level response. The outer object carries an info code, a message and a success
 * value kept as a String. Its DataEntity holds the ship name, mobile phone and address next to a
 * LingShuiPiaoEntity, which in turn carries a list of DictValueListEntity entries. Every class
 * here is only fields with getters and setters. Nothing validates, copies or derives values, so
 * null objects, null lists and zero numbers pass through exactly as they were set.
 */
package cn.tortador.bean;

import java.util.List;

public class ReceiveGeneralTicket {

    /**
     * Nested payload. It stays null until setData is called, so callers must check it before
     * reading any shipping field.
     */
    private DataEntity data;
    /**
     * Defaults to 0 when never set, so this class alone cannot tell a 0 code from an unset one.
     */
    private int infoCode;
    private String message;
    /**
     * Kept as a String rather than a boolean, so a caller testing for success has to compare text.
     * It is null when unset.
     */
    private String success;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setInfoCode(int infoCode) {
        this.infoCode = infoCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public DataEntity getData() {
        return data;
    }

    public int getInfoCode() {
        return infoCode;
    }

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }

    /**
     * Payload that pairs the LingShuiPiaoEntity record with the ship name, mobile phone and
     * address strings. All four fields start null and keep whatever the setters are given.
     */
    public static class DataEntity {

        private LingShuiPiaoEntity lingShuiPiao;
        private String shipAddress;
        private String shipMobilePhone;
        private String shipName;

        public void setLingShuiPiao(LingShuiPiaoEntity lingShuiPiao) {
            this.lingShuiPiao = lingShuiPiao;
        }

        public void setShipAddress(String shipAddress) {
            this.shipAddress = shipAddress;
        }

        public void setShipMobilePhone(String shipMobilePhone) {
            this.shipMobilePhone = shipMobilePhone;
        }

        public void setShipName(String shipName) {
            this.shipName = shipName;
        }

        public LingShuiPiaoEntity getLingShuiPiao() {
            return lingShuiPiao;
        }

        public String getShipAddress() {
            return shipAddress;
        }

        public String getShipMobilePhone() {
            return shipMobilePhone;
        }

        public String getShipName() {
            return shipName;
        }

        /**
         * Record with its own id, dict key and name, image path, remarks, delete flag and three
         * long timestamps, plus the DictValueListEntity entries under it. The numeric fields
         * default to 0 and the list to null until they are set.
         */
        public static class LingShuiPiaoEntity {

            private long createDate;
            private long createTime;
            private int delFlag;
            private String dictKey;
            private String dictName;
            private int id;
            private String imagesPath;
            private String remarks;
            private long updateDate;
            /**
             * The setter stores this exact list reference and the getter returns it, so changes
             * made through getDictValueList alter this object's list too.
             */
            private List<DictValueListEntity> dictValueList;

            public void setCreateDate(long createDate) {
                this.createDate = createDate;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setDelFlag(int delFlag) {
                this.delFlag = delFlag;
            }

            public void setDictKey(String dictKey) {
                this.dictKey = dictKey;
            }

            public void setDictName(String dictName) {
                this.dictName = dictName;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setImagesPath(String imagesPath) {
                this.imagesPath = imagesPath;
            }

            public void setRemarks(String remarks) {
                this.remarks = remarks;
            }

            public void setUpdateDate(long updateDate) {
                this.updateDate = updateDate;
            }

            public void setDictValueList(List<DictValueListEntity> dictValueList) {
                this.dictValueList = dictValueList;
            }

            public long getCreateDate() {
                return createDate;
            }

            public long getCreateTime() {
                return createTime;
            }

            public int getDelFlag() {
                return delFlag;
            }

            public String getDictKey() {
                return dictKey;
            }

            public String getDictName() {
                return dictName;
            }

            public int getId() {
                return id;
            }

            public String getImagesPath() {
                return imagesPath;
            }

            public String getRemarks() {
                return remarks;
            }

            public long getUpdateDate() {
                return updateDate;
            }

            public List<DictValueListEntity> getDictValueList() {
                return dictValueList;
            }

            /**
             * One entry of dictValueList: id, dict key, sort number, value code and value name,
             * remarks, delete flag and timestamps. Nothing here orders entries by sort, so the
             * list keeps whatever order it was given.
             */
            public static class DictValueListEntity {

                private long createDate;
                private long createTime;
                private int delFlag;
                private String dictKey;
                private int id;
                private String remarks;
                /**
                 * Plain int with no range check. Any ordering by it is left to the caller.
                 */
                private int sort;
                private long updateDate;
                private String valuecode;
                private String valuename;

                public void setCreateDate(long createDate) {
                    this.createDate = createDate;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public void setDelFlag(int delFlag) {
                    this.delFlag = delFlag;
                }

                public void setDictKey(String dictKey) {
                    this.dictKey = dictKey;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setRemarks(String remarks) {
                    this.remarks = remarks;
                }

                public void setSort(int sort) {
                    this.sort = sort;
                }

                public void setUpdateDate(long updateDate) {
                    this.updateDate = updateDate;
                }

                public void setValuecode(String valuecode) {
                    this.valuecode = valuecode;
                }

                public void setValuename(String valuename) {
                    this.valuename = valuename;
                }

                public long getCreateDate() {
                    return createDate;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public int getDelFlag() {
                    return delFlag;
                }

                public String getDictKey() {
                    return dictKey;
                }

                public int getId() {
                    return id;
                }

                public String getRemarks() {
                    return remarks;
                }

                public int getSort() {
                    return sort;
                }

                public long getUpdateDate() {
                    return updateDate;
                }

                public String getValuecode() {
                    return valuecode;
                }

                public String getValuename() {
                    return valuename;
                }
            }
        }
    }
}

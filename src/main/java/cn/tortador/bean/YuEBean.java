/*
 * Reads a status string: "1" means finished, "-1" means failed, and any other value, null
 * included, means neither.
 */
package cn.tortador.bean;

/**
 * 水票余额
 */
public class YuEBean {

    private String success;

    public boolean isFinished() {
        return "1".equals(success);
    }

    public boolean isFaileed() {
        return "-1".equals(success);
    }

}

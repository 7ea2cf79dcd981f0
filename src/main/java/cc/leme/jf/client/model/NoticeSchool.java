package cc.leme.jf.client.model;

/**
 * A school whose notices the account receives, kept by LemiApp.
 */
public class NoticeSchool {
}

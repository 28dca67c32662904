/*
 * Mutable holder for a spider's id, user, project, owner, page limit, depth and remark, with one
 * getter and setter for each field. No accessor validates or converts its value. Every field is a
 * boxed number or a String, so each one stays null until it is set.
 */
package app.crawler;

public class SpiderForm {

    private Long id;

    private Long userId;

    private Long projectId;

    /**
     * maxPages and depth are boxed Integers, so a caller that unboxes them must handle null for a
     * form that never set them.
     */
    private Integer maxPages;

    private Long ownerId;

    private Integer depth;

    private String remark;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public Integer getMaxPages() {
        return maxPages;
    }

    public void setMaxPages(Integer maxPages) {
        this.maxPages = maxPages;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * @return the depth
     */
    public Integer getDepth() {
        return depth;
    }

    /**
     * @param depth the depth to set
     */
    public void setDepth(Integer depth) {
        this.depth = depth;
    }

    /**
     * @return the remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * @param remark the remark to set
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }
}

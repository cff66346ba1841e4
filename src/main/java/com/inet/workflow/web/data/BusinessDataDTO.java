package com.inet.workflow.web.data;

/**
 * What the node scanner keeps of a business node class: the class itself, the values of its
 * annotation, and the bean name, which stays null unless a bean is registered under it.
 */
public class BusinessDataDTO {

    private Class<?> clazz;
    private String name;
    private String beanName;
    private String image;
    private String openIcon;
    private String completeIcon;
    private String path;

    /**
     * @return the clazz
     */
    public Class<?> getClazz() {
        return clazz;
    }

    /**
     * @param clazz the clazz to set
     */
    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the beanName
     */
    public String getBeanName() {
        return beanName;
    }

    /**
     * @param beanName the beanName to set
     */
    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    /**
     * @return the image
     */
    public String getImage() {
        return image;
    }

    /**
     * @param image the image to set
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * @return the openIcon
     */
    public String getOpenIcon() {
        return openIcon;
    }

    /**
     * @param openIcon the openIcon to set
     */
    public void setOpenIcon(String openIcon) {
        this.openIcon = openIcon;
    }

    /**
     * @return the completeIcon
     */
    public String getCompleteIcon() {
        return completeIcon;
    }

    /**
     * @param completeIcon the completeIcon to set
     */
    public void setCompleteIcon(String completeIcon) {
        this.completeIcon = completeIcon;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }
}

package us.bridanix.lighting.view;

public interface Countable {

    public Integer getCount();

    public Integer getActiveCount();

    public void setCount(Integer count);
}

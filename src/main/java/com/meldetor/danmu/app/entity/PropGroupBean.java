/*
 * Serializable named group of gifts; RoomBean keeps a list of these in propGroups.
 */
package com.meldetor.danmu.app.entity;

import java.io.Serializable;
import java.util.List;

public class PropGroupBean implements Serializable {
    private String name;
    /**
     * The list reference is stored as given, so later changes to that list show through getProps.
     */
    private List<PropBean> props;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PropBean> getProps() {
        return props;
    }

    public void setProps(List<PropBean> props) {
        this.props = props;
    }
}

package com.evsaro.crawler.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * One extracted value as callers and exports see it: the rule's index, its name and the value.
 */
@Data
public class DataBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String index;
    private String name;
    private String value;
}

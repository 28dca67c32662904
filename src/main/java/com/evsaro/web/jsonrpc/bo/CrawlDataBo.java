package com.evsaro.web.jsonrpc.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * A crawl data query as the JSON-RPC clients send it.
 */
@Data
public class CrawlDataBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private CrawlDataVo crawlDataVo;

    /**
     * Which records: those of a site, from start, at most limit of them.
     */
    @Data
    public static class CrawlDataVo implements Serializable {

        private static final long serialVersionUID = 1L;

        private Long siteId;
        private int start;
        private int limit = 20;
    }
}

package com.zalnerex.basket;

import com.zalnerex.service.ServiceConfig;
import com.zalnerex.service.file.FileService;

/**
 * The basket's file service, at the addresses of its config's service type.
 */
public class BasketFileService extends FileService {

    public BasketFileService(ServiceConfig serviceConfig) {
        super(serviceConfig);
    }
}

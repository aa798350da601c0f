package com.pelvodex.paymentcenter.util.payutil.unionpay.parse;

import java.io.InputStream;

/**
 * Maps an XML stream onto an instance of the given class; the result is a plain Object, so callers
 * cast it themselves.
 */
public interface IXmlParseService
{

    /**
     * 功能:根据 XML文件 和 类 通用xml转换类
     * @param xmlSource
     * @param objectClass
     * @return
     * @throws Exception
     */
    public abstract Object getByParseXml(InputStream xmlSource,
            Class objectClass) throws Exception;

    /**
     * 功能:根据 XML文件 , 类 ,  样式 通用xml转换类
     * @param xmlSource
     * @param objectClass 
     * @param styleType  显示样式
     * @return
     * @throws Exception
     */
    public abstract Object getByParseXml(InputStream xmlSource,
            Class objectClass, int styleType) throws Exception;
}

package com.pelvodex.paymentcenter.util.payutil.unionpay.parse;

import java.io.InputStream;

/**
 * Neither method reads or closes xmlSource, so the caller keeps ownership of the stream and must
 * close it.
 */
public class XmlParseService implements IXmlParseService
{
    /**
     * 功能:根据 XML文件 , 类 , 样式 通用xml转换类 (未实现，始终返回 null)
     * @param xmlSource    Xml文件
     * @param objectClass  类
     * @param classType    显示样式
     * @return Object
     * @throws Exception
     */
    public Object getByParseXml(InputStream xmlSource, Class objectClass,
            int classType) throws Exception
    {
        return null;
    }

    /**
     * 功能:根据 XML文件 , 类 通用xml转换类 (未实现，始终返回 null)
     * @param xmlSource
     * @param objectClass
     * @return Object
     * @throws Exception
     */
    public Object getByParseXml(InputStream xmlSource, Class objectClass)
            throws Exception
    {
        return null;
    }
}

package com.ralvavan.dp.reader.model.layoutelements.styled;

import com.ralvavan.dp.reader.model.layoutelements.PageListDescription;

/**
 * Description of a scroll element: a list of pages shown as a menu container.
 */
public class ComponentElementDescription extends PageListDescription {
}

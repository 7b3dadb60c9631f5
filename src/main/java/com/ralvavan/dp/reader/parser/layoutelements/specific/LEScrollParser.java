package com.ralvavan.dp.reader.parser.layoutelements.specific;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.PageListDescription;
import com.ralvavan.dp.reader.model.layoutelements.styled.ComponentElementDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LESubLayoutParser;

public class LEScrollParser extends LESubLayoutParser
{


    public LEScrollParser(AVEDocument document)
    {
        super(document);
    }

    /**
     * The description is a ComponentElementDescription used through the PageListDescription type.
     * It is created once, from the base constructor through createDescription, with the document's
     * current page as its page.
     */
    @Override
    public PageListDescription getSubLayout()
    {
        if (description == null)
        {
            description = new ComponentElementDescription();
            ((PageListDescription) description).setPage(document.getCurrentPage());
        }

        return (PageListDescription) description;
    }

    @Override
    public LayoutElementDescription createDescription()
    {
        return getSubLayout();
    }
}

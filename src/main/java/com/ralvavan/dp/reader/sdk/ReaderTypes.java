/*
 * Maps reader metadata to SDK SearchInfo objects and converts between reader types and the SDK's
 * integer type index, where reflow nextgen is 2, PDF is 0 and Mag is 1.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.PageMetadata;

import java.util.ArrayList;
import java.util.List;

/** Adapt ReaderType to SDK objects. */
class ReaderTypes {

    /**
     * Convert metadata to SearchInfo
     * @param metadata non null reader metadata
     * @return a new SearchInfo
     */
    public static SearchApi.SearchInfo toSearchInfo(PageMetadata metadata) {
        SearchApiImpl.SearchInfoImpl info = new SearchApiImpl.SearchInfoImpl();

        info.setName(metadata.getAuthor());
        // The metadata's language string is read as an orientation code: V gives 1, H gives 2, and
        // HV or any other value gives 3. The string must be non-null, since a switch on a null
        // String throws NullPointerException.
        info.setCount(orientationToInt(metadata.getLanguage()));
        info.setType(getReaderTypeIndex(metadata.getTitle()));

        return info;
    }

    public static int getReaderTypeIndex(String readerTypeName) {
        Constants.ReaderType right = Constants.ReaderType.fromName(readerTypeName);
        // Types other than the three named ones also yield 0, so the mapping does not round-trip:
        // indexToReaderTypes(0) returns only the PDF type.
        return right.equals(Constants.ReaderType.ReaderTypeReflowNextgen)? 2:
                right.equals(Constants.ReaderType.ReaderTypePdf)?             0:
                        right.equals(Constants.ReaderType.ReaderTypeMag)?             1:
                                        0;
    }

    public static List<Constants.ReaderType> indexToReaderTypes(int readerTypeIndex) {
        List<Constants.ReaderType> results = new ArrayList<>();

        // Indices other than 0, 1 and 2 produce an empty list, so they match nothing in
        // searchByTypes.
        if (readerTypeIndex == 2) {
            results.add(Constants.ReaderType.ReaderTypeReflowNextgen);
        } else if (readerTypeIndex == 0) {
            results.add(Constants.ReaderType.ReaderTypePdf);
        } else if (readerTypeIndex == 1) {
            results.add(Constants.ReaderType.ReaderTypeMag);
        }

        return results;
    }

    private static int orientationToInt(String hv) {
        int hvInt;
        switch (hv) {
            case "V":
                hvInt=1;
                break;
            case "H":
                hvInt=2;
                break;
            case "HV":
            default:
                hvInt=3;
                break;
        }
        return hvInt;
    }


    static boolean isReflowNextgen(ReaderActivity    activity) {
        // Needs current metadata to be present, and tests for index 2, the reflow nextgen type.
        return ReaderTypes.getReaderTypeIndex(activity.getCurrentMetadata().getTitle()) == 2;
    }
}

/*
 * A list of four tag key strings built from short codes via Utils; TransactionResult uses it to
 * decide which result entries go to its result map.
 */
package com.s.am;

import com.visa.vac.tc.emvconverter.Utils;

import java.util.ArrayList;

final class DefaultTagList extends ArrayList<String> {
    public DefaultTagList() {
        // Only this first key has its leading zeros trimmed; the other three keep the full form.
        this.add(Utils.trimLeadingZero(Utils.shortToString((short)170)));
        this.add(Utils.shortToString((short)-8447));
        this.add(Utils.shortToString((short)-8446));
        this.add(Utils.shortToString((short)-8445));
    }
}

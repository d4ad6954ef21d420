/*
 * Builds an ArrayAdapter over a list of strings that also serves as a SectionIndexer for fast
 * scrolling. The constructor does all the work once. It records for each item whether its first
 * letter repeats the previous item's, which is used to shade rows. It maps each first character to
 * the lowest position where it starts and sorts those characters into the section array. Row
 * drawing is handed to an IIndexedAdapter delegate, which receives the shading list with each
 * call.
 */
package com.elledor.mytaxidriver.activities.uielements;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.elledor.mytaxidriver.helper.SystemTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class MyIndexerAdapter<T> extends ArrayAdapter<T> implements SectionIndexer
{
    ArrayList<String> myElements;
    /**
     * One entry per item: 0 where the first letter differs from the previous item's or for the
     * first item, and 1 where it repeats it; the delegate reads it by position.
     */
    ArrayList<Integer> hellindices;
    HashMap<String, Integer> alphaIndexer;
    String[] sections;

    IIndexedAdapter mDelegate = null;

    public MyIndexerAdapter(final Context in, final int onResource, final List<T> items, final IIndexedAdapter delegate)
    {
        super(in, onResource, items);

        myElements = (ArrayList<String>)SystemTools.cast(items);
        hellindices = new ArrayList<Integer>();
        alphaIndexer = new HashMap<String, Integer>();

        mDelegate = delegate;
        String prevLetter = null;
        Integer tmpIndex = 0;

        // Lowercased first letters are compared case-insensitively; for example Anna, alex, Bob
        // gives 0 and 1 here, then the 0 appended below for Bob.
        for (int i = 0; i < myElements.size() - 1; i++)
        {
            String app = myElements.get(i);
            Integer localTmpIndex = 0;
            if (prevLetter == null)
            {
                localTmpIndex = tmpIndex;
            }
            else
            {
                String curStartCharacter = "";
                if (app != null && app.substring(0, 1) != null)
                {
                    curStartCharacter = app.substring(0, 1).toLowerCase(Locale.getDefault());
                }
                if (prevLetter.equalsIgnoreCase(curStartCharacter))
                {
                    localTmpIndex = 1;
                    Timber.d(app + " " + prevLetter + " " + curStartCharacter + " dunkel");
                }
                else
                {
                    localTmpIndex = tmpIndex;
                    Timber.d(app + " " + prevLetter + " " + curStartCharacter + " hell");
                }
            }

            hellindices.add(localTmpIndex);

            if (app != null && app.substring(0, 1) != null)
            {
                prevLetter = app.substring(0, 1).toLowerCase(Locale.getDefault());
            }
            else
            {
                prevLetter = "";
            }
        }

        // The last item is not compared in the loop and always receives tmpIndex, which stays 0.
        hellindices.add(tmpIndex);

        // Walking downward lets lower positions overwrite higher ones, so each character maps to
        // its first occurrence; keys keep their case, so "A" and "a" become separate sections.
        for (int i = myElements.size() - 2; i >= 0; i--)
        {
            String element = myElements.get(i);
            if (element != null && element.substring(0, 1) != null)
            {
                alphaIndexer.put(element.substring(0, 1), i);
            }
        }

        // create a list from the set to sort
        Iterator iterator = alphaIndexer.keySet().iterator();
        ArrayList<String> alphaList = new ArrayList<String>();
        while (iterator.hasNext())
        {
            alphaList.add((String)iterator.next());
        }
        // Natural String order, so the section index passed to getPositionForSection refers to
        // this sorted array.
        Collections.sort(alphaList);
        sections = new String[alphaList.size()];
        alphaList.toArray(sections);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View mView = null;
        if (mDelegate != null)
        {
            mView = mDelegate.drawIndexedView(position, convertView, parent, hellindices);
        }

        return mView;
    }

    @Override
    public int getPositionForSection(int section)
    {
        String letter = sections[section];

        return alphaIndexer.get(letter).intValue();
    }

    @Override
    public int getSectionForPosition(int position)
    {
        Timber.v("called");
        // Every position reports section 0, regardless of its letter.
        return 0;
    }

    @Override
    public Object[] getSections()
    {
        return sections;
    }
}

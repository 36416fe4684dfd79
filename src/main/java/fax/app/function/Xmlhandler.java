/*
 * Reads a layout of named fields from XML with SAX and stores an x and y position for each field
 * on the shared Constant.item object. startElement records the current tag and empties the text
 * buffer, characters appends text for the recognised tags, and endElement splits the buffered text
 * at the comma into two integers and passes them to the setter matching the tag. State lives in
 * instance fields between these callbacks, so it relies on the start, characters, end order the
 * SAX parser delivers.
 */
package fax.app.function;

import fax.app.Constant;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Extends DefaultHandler so only the element callbacks need bodies; the other SAX events keep the
 * default no-op behaviour.
 */
public class Xmlhandler extends DefaultHandler {


    /**
     * Pieces of the last split coordinate text; index 0 is x and index 1 is y.
     */
    String[] temp1;
    String[] temp2;
    /**
     * Separator between the two numbers in every coordinate element, so "120,45" yields x 120 and
     * y 45.
     */
    String delimiter = ",";
    /**
     * Local name of the element most recently started; endElement clears it to an empty string,
     * which matches none of the tests.
     */
    String tag;
    Boolean currentElement = false;
    int currentValue = 0;
    int toX;
    /**
     * Text collected for the current element; reset on each startElement so one element's text
     * never bleeds into the next.
     */
    String temdata;
    private ArrayList<template> itemsList = new ArrayList<template>();

    public ArrayList<template> getItemsList() {
        return itemsList;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {

        // With nested elements this holds the innermost open one, since each start overwrites it.
        this.tag = localName;
        temdata = "";

    }

    /**
     * The third argument is used as a length by the String constructor, which is what SAX passes
     * there, not an end index.
     */
    public void characters(char[] ch, int start, int end) throws SAXException {

        String str = new String(ch, start, end);

        // A parser may deliver one element's text in several chunks, so non-blank chunks are
        // appended rather than assigned; blank chunks, such as indentation between elements, are
        // dropped.
        if (str.trim().length() == 0)
        {

        }

        else
        {
            // Every listed tag is buffered the same way; text for an unlisted tag, or after tag
            // was cleared, is ignored.
            if (tag.equalsIgnoreCase("To"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("Faxx"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("From"))
                temdata = temdata + str;

            else if (tag.equalsIgnoreCase("Phone"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("Date"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("Subject"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("Email"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("Pages"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("chUrgent"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("chReply"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("chReview"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("chRecycle"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("chComment"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("Comments"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("Comments_End"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("Logo"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("Signature"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("FaxHint"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("ToHint"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("FromHint"))
                temdata = temdata + str;
            else if (tag.equalsIgnoreCase("SubjectHint"))
                temdata = temdata + str;
        }


    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        currentElement = false;

        // Each branch expects text of the form x,y: without a comma temp1 has one element and
        // reading index 1 throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException, either of which stops the parse.
        if (tag.equalsIgnoreCase("To")) {
            temp1 = temdata.split(delimiter);

            System.out.println(temp1[0]);
            System.out.println(temp1[1]);

            // Example: <To>120,45</To> splits into "120" and "45", so the To field is set to x 120
            // and y 45.
            Constant.item.SetTo_X(Integer.parseInt(temp1[0]));
            Constant.item.SetTo_Y(Integer.parseInt(temp1[1]));

            toX = Constant.item.GetTo_X();
            System.out.println("this is get value" + toX);


        } else if (tag.equalsIgnoreCase("Faxx")) {
            temp1 = temdata.split(delimiter);
            Constant.item.Setfax_X(Integer.parseInt(temp1[0]));
            Constant.item.Setfax_Y(Integer.parseInt(temp1[1]));
        } else if (tag.equalsIgnoreCase("From")) {
            temp1 = temdata.split(delimiter);
            System.out.println(temp1[0]);
            System.out.println(temp1[1]);
            Constant.item.Setfrom_X(Integer.parseInt(temp1[0]));
            Constant.item.Setfrom_Y(Integer.parseInt(temp1[1]));
        } else if (tag.equalsIgnoreCase("Pages")) {
            temp1 = temdata.split(delimiter);
            Constant.item.Setpages_X(Integer.parseInt(temp1[0]));
            Constant.item.Setpages_Y(Integer.parseInt(temp1[1]));
        } else if (tag.equalsIgnoreCase("Date")) {
            temp1 = temdata.split(delimiter);
            Constant.item.Setdate_X(Integer.parseInt(temp1[0]));
            Constant.item.Setdate_Y(Integer.parseInt(temp1[1]));

        } else if (tag.equalsIgnoreCase("Subject")) {
            temp1 = temdata.split(delimiter);
            Constant.item.Setsub_X(Integer.parseInt(temp1[0]));
            Constant.item.Setsub_Y(Integer.parseInt(temp1[1]));
        } else if (tag.equalsIgnoreCase("Email")) {
            temp1 = temdata.split(delimiter);
            Constant.item.Setemail_X(Integer.parseInt(temp1[0]));
            Constant.item.Setemail_Y(Integer.parseInt(temp1[1]));
        } else if (tag.equalsIgnoreCase("Phone")) {
            temp1 = temdata.split(delimiter);
            Constant.item.Setphone_X(Integer.parseInt(temp1[0]));
            Constant.item.Setphone_Y(Integer.parseInt(temp1[1]));
        } else if (tag.equalsIgnoreCase("chUrgent")) {
            temp1 = temdata.split(delimiter);
            Constant.item.Seturgnt_X(Integer.parseInt(temp1[0]));
            Constant.item.Seturgnt_Y(Integer.parseInt(temp1[1]));
        } else if (tag.equalsIgnoreCase("chReply")) {
            temp1 = temdata.split(delimiter);
            Constant.item.Setplzrply_X(Integer.parseInt(temp1[0]));
            Constant.item.Setplzrply_Y(Integer.parseInt(temp1[1]));
        } else if (tag.equalsIgnoreCase("chReview")) {
            temp1 = temdata.split(delimiter);
            Constant.item.Setforrvw_X(Integer.parseInt(temp1[0]));
            Constant.item.Setforrvw_Y(Integer.parseInt(temp1[1]));
        } else if (tag.equalsIgnoreCase("chRecycle")) {
            temp1 = temdata.split(delimiter);
            Constant.item.Setplzrcl_X(Integer.parseInt(temp1[0]));
            Constant.item.Setplzrcl_Y(Integer.parseInt(temp1[1]));
        } else if (tag.equalsIgnoreCase("chComment")) {
            temp1 = temdata.split(delimiter);
            Constant.item.Setplzcmnt_X(Integer.parseInt(temp1[0]));
            Constant.item.Setplzcmnt_Y(Integer.parseInt(temp1[1]));
        } else if (tag.equalsIgnoreCase("Comments")) {
            temp1 = temdata.split(delimiter);
            Constant.item.Setcomnt_X(Integer.parseInt(temp1[0]));
            Constant.item.Setcomnt_Y(Integer.parseInt(temp1[1]));
        } else if (tag.equalsIgnoreCase("Comments_End")) {
            temp1 = temdata.split(delimiter);
            Constant.item.Setcomnt_X_E(Integer.parseInt(temp1[0]));
            Constant.item.Setcomnt_Y_E(Integer.parseInt(temp1[1]));
        } else if (tag.equalsIgnoreCase("Logo")) {
            temp1 = temdata.split(delimiter);
            // Only Logo strips spaces before parsing, so "10, 20" works here but would throw in
            // the other branches, where Integer.parseInt rejects a leading space.
            temp1[0] = temp1[0].replace(" ", "");
            temp1[1] = temp1[1].replace(" ", "");
            Constant.item.Setlogo_X(Integer.parseInt(temp1[0]));
            Constant.item.Setlogo_Y(Integer.parseInt(temp1[1]));
            System.out.println("Logo" + Constant.item.Getlogo_X() + "logo      " + Constant.item.Getlogo_Y() );
        } else if (tag.equalsIgnoreCase("Signature")) {
            temp1 = temdata.split(delimiter);
            Constant.item.Setsign_X(Integer.parseInt(temp1[0]));
            Constant.item.Setsign_Y(Integer.parseInt(temp1[1]));
        } else if (tag.equalsIgnoreCase("FaxHint")) {
            temp1 = temdata.split(delimiter);
            Constant.item.setFaxHint_X(Integer.parseInt(temp1[0]));
            Constant.item.setFaxHint_Y(Integer.parseInt(temp1[1]));
        } else if (tag.equalsIgnoreCase("ToHint")) {
            temp1 = temdata.split(delimiter);
            Constant.item.setToHint_X(Integer.parseInt(temp1[0]));
            Constant.item.setToHint_Y(Integer.parseInt(temp1[1]));
        } else if (tag.equalsIgnoreCase("FromHint")) {
            temp1 = temdata.split(delimiter);
            Constant.item.setFromHint_X(Integer.parseInt(temp1[0]));
            Constant.item.setFromHint_Y(Integer.parseInt(temp1[1]));
        } else if (tag.equalsIgnoreCase("SubjectHint")) {
            temp1 = temdata.split(delimiter);
            Constant.item.setSubHint_X(Integer.parseInt(temp1[0]));
            Constant.item.setSubHint_Y(Integer.parseInt(temp1[1]));
        }
        // Clearing the tag stops the closing tag of an enclosing element from reparsing this
        // element's text, because tag no longer matches a known name.
        tag = "";
    }


    /**
     * No setup or teardown; Constant.item is written in place and never reset here, so values from
     * an earlier parse remain for tags the new document omits.
     */
    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

}

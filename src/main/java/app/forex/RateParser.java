/*
 * Turns an XML quotes document into a list of CurrencyRate objects. It looks at the root's child
 * elements whose names contain "items", and within those at child elements whose names contain
 * "entry". Each entry gives its first "currency" text as the code and its first "price" text as
 * the rate. Only codes in CurrencyCatalog.supportedCurrencies are kept. cacheAndParseRates first
 * writes the raw text to filesDir/Folder/cachedCurrencies.xml, the file CurrencyFetcher reads back
 * when the network gives no data, and then parses it the same way as parseRates. Any parse failure
 * gives an empty list instead of a partial one.
 */
package app.forex;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import model.CurrencyRate;

public class RateParser {
    public RateParser() {
    }

    /**
     * Returns null when the builder cannot be created or the text is not well-formed XML. The
     * failure is logged under the tag "Error: ".
     */
    private Document parseDocument(String rawContent) {
        String errorTag = "Error: ";

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

            // Не разрешаем внешние сущности в загружаемом XML
            try {
                // If the parser rejects either feature, the exception is ignored and parsing goes
                // ahead with the parser's default entity handling.
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // парсер не поддерживает эти настройки
            }

            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            // Encodes the text as UTF-8 bytes so the parser reads it with a known encoding.
            return dBuilder.parse(new ByteArrayInputStream(rawContent.getBytes("UTF-8")));
        } catch (ParserConfigurationException pce) {
            String errorMessage = pce.getMessage();

            Log.e(errorTag, errorMessage);
        } catch (SAXException se) {
            String errorMessage = se.getMessage();

            Log.e(errorTag, errorMessage);
        } catch (IOException ioe) {
            String errorMessage = ioe.getMessage();

            Log.e(errorTag, errorMessage);
        }

        return null;
    }

    /**
     * Also rejects the literal text "null", which can appear as element content.
     */
    private static boolean isValidCurrency(String currencyKey) {
        return (currencyKey != null
                && !currencyKey.isEmpty()
                && !currencyKey.equals("null")
                );
    }

    public ArrayList<CurrencyRate> parseRates(String rawContent) {
        try {
            Document doc = parseDocument(rawContent);

            // Извлечение каждого корневого элемента и создание классов
            final NodeList rootNodes = doc.getDocumentElement().getChildNodes();
            // If parseDocument returned null, the getDocumentElement call above throws, and the
            // catch at the end returns an empty list.
            final ArrayList<CurrencyRate> currencyRateContainer = new ArrayList<>();

            if (rootNodes != null && rootNodes.getLength() > 0) {
                for (int i = 0; i < rootNodes.getLength(); i++) {
                    if (rootNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        Element root_element = (Element) rootNodes.item(i);

                        // The match is a substring test, so element names that only contain
                        // "items" or "entry" also qualify.
                        if (root_element.getNodeName().contains("items")) {
                            NodeList entries = root_element.getChildNodes();

                            if (entries != null && entries.getLength() > 0) {
                                for (int j = 0; j < entries.getLength(); j++) {
                                    if (entries.item(j).getNodeType() == Node.ELEMENT_NODE) {
                                        Element entry_element = (Element) entries.item(j);

                                        if (entry_element.getNodeName().contains("entry")) {
                                            CurrencyRate tempCurrencyRate = new CurrencyRate();

                                            // getElementsByTagName searches all descendants, and
                                            // only the first match is used. If an entry has no
                                            // currency element, item(0) is null and the whole
                                            // parse fails, giving an empty list.
                                            tempCurrencyRate.code = entry_element.getElementsByTagName("currency").item(0).getTextContent();

                                            // Добавляем валюту только если она есть в supportedCurrencies
                                            if (!CurrencyCatalog.supportedCurrencies.contains(tempCurrencyRate.code)) {
                                                // Unsupported codes are skipped before the price is
                                                // read, so their prices are never parsed.
                                                continue;
                                            }

                                            // A price that is missing or not a number throws, and
                                            // the whole result is discarded, not just this entry.
                                            // Example: EUR with 0.92 gives code "EUR" and rate
                                            // 0.92f, if EUR is supported.
                                            tempCurrencyRate.rate = Float.parseFloat(entry_element.getElementsByTagName("price").item(0).getTextContent());

                                            // This check runs after the supportedCurrencies
                                            // filter, so it only affects codes that are themselves
                                            // supported.
                                            if (isValidCurrency(tempCurrencyRate.code)) {
                                                currencyRateContainer.add(tempCurrencyRate);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return currencyRateContainer;
        } catch (Exception e) {
            e.printStackTrace();

            return new ArrayList<CurrencyRate>();
        }
    }

    /**
     * The cache is written before parsing, so text that fails to parse still replaces the previous
     * cache file.
     */
    public ArrayList<CurrencyRate> cacheAndParseRates(String rawContent, Context context) {
        // Сохраняем данные кэш
        File folder = new File(context.getFilesDir() + "/Folder");

        if (!folder.exists()) {
            // mkdir creates only this one level, which works because getFilesDir already exists.
            folder.mkdir();
        }

        File cacheFile = new File(folder, "cachedCurrencies.xml");

        try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
            // getBytes() with no argument uses the platform default charset, while parseDocument
            // decodes as UTF-8.
            byte[] mybytearray = rawContent.getBytes();

            fos.write(mybytearray, 0, mybytearray.length);

            System.out.println("Save data to cache COMPLETED.");
        } catch (Exception e) {
            e.printStackTrace();

            System.out.println("Save data to cache FAILED.");
        }

        // Парсим данные
        try {
            // From here on, the logic matches parseRates, including returning an empty list on any
            // failure.
            Document doc = parseDocument(rawContent);

            // Извлечение каждого корневого элемента и создание классов
            final NodeList rootNodes = doc.getDocumentElement().getChildNodes();
            final ArrayList<CurrencyRate> currencyRateContainer = new ArrayList<>();

            if (rootNodes != null && rootNodes.getLength() > 0) {
                for (int i = 0; i < rootNodes.getLength(); i++) {
                    if (rootNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        Element root_element = (Element) rootNodes.item(i);

                        if (root_element.getNodeName().contains("items")) {
                            NodeList entries = root_element.getChildNodes();

                            if (entries != null && entries.getLength() > 0) {
                                for (int j = 0; j < entries.getLength(); j++) {
                                    if (entries.item(j).getNodeType() == Node.ELEMENT_NODE) {
                                        Element entry_element = (Element) entries.item(j);

                                        if (entry_element.getNodeName().contains("entry")) {
                                            CurrencyRate tempCurrencyRate = new CurrencyRate();

                                            tempCurrencyRate.code = entry_element.getElementsByTagName("currency").item(0).getTextContent();

                                            // Добавляем валюту только если она есть в supportedCurrencies
                                            if (!CurrencyCatalog.supportedCurrencies.contains(tempCurrencyRate.code)) {
                                                continue;
                                            }

                                            tempCurrencyRate.rate = Float.parseFloat(entry_element.getElementsByTagName("price").item(0).getTextContent());

                                            if (isValidCurrency(tempCurrencyRate.code)) {
                                                currencyRateContainer.add(tempCurrencyRate);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return currencyRateContainer;
        } catch (Exception e) {
            e.printStackTrace();

            return new ArrayList<CurrencyRate>();
        }
    }
}

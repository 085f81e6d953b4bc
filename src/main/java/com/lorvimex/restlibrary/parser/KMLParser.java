package com.lorvimex.restlibrary.parser;

import com.lorvimex.restlibrary.utilities.lorvimexUtils;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses KML text with SAX into a NavigationDataSet of placemarks.
 */
public class KMLParser
{
	/**
	 * Takes the KML document itself, not a path. Any exception from the parse, or from
	 * getParsedData, is printed and turns into a null result.
	 */
	public NavigationDataSet parseKML(String kmlFile)
	{
		NavigationDataSet navigationDataSet = null;
		try 
		{ 
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The handler matches tags on localName, which only a namespace-aware parser fills in.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser(); 
			XMLReader xr = sp.getXMLReader(); 
			NavigationSaxHandler navSaxHandler = new NavigationSaxHandler();
			
			xr.setContentHandler(navSaxHandler);
			// External entities are never loaded; each one resolves to empty content
			xr.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
			
			lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "KML", kmlFile);
			
			// The string is read as the document body, so the caller must already hold the whole
			// KML in memory.
			InputSource inStream = new InputSource(new StringReader(kmlFile));
			xr.parse(inStream);
			
			// Runs only after parse returns, so the handler has seen the last coordinates element.
			navigationDataSet = navSaxHandler.getParsedData(); 
			
			lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "KML", navigationDataSet.toString());
         } 
		catch (Exception e) 
		{
			e.printStackTrace();
         }
		return navigationDataSet;
	}
	
	/**
	 * Placemarks in document order, except one titled exactly "Route", which is held apart in
	 * routePlacemark. currentPlacemark is the one being filled while parsing.
	 */
	public class NavigationDataSet
	{
		private ArrayList<Placemark> placemarks;
		private Placemark currentPlacemark;
		private Placemark routePlacemark;

		public NavigationDataSet()
		{
			placemarks = new ArrayList<Placemark>();
		}
		
		@Override
		public String toString()
		{
			// Each placemark adds title, newline, description and a blank line; with no placemarks
			// the result is "". A null title or description prints as "null".
			String description = "";

			for(Placemark mark : placemarks)
			{
				description += mark.getTitle() + "\n" +
						mark.getDescription() + "\n\n";
			}
			return description;
		}

		/**
		 * Adds the same object, not a copy. A new Placemark is made at each Placemark start tag,
		 * so entries are never shared.
		 */
		public void addCurrentPlacemark()
		{
			placemarks.add(currentPlacemark);
		}

		public ArrayList<Placemark> getPlacemarks() {
			return placemarks;
		}

		/**
		 * Keeps the given list itself; later changes by the caller show here.
		 */
		public void setPlacemarks(ArrayList<Placemark> placemarks) {
			this.placemarks = placemarks;
		}

		public Placemark getCurrentPlacemark() {
			return currentPlacemark;
		}

		public void setCurrentPlacemark(Placemark currentPlacemark) {
			this.currentPlacemark = currentPlacemark;
		}
		public Placemark getRoutePlacemark() {
			return routePlacemark;
		}

		public void setRoutePlacemark(Placemark routePlacemark) {
			this.routePlacemark = routePlacemark;
		}
		
	}
	
	/**
	 * Tracks which element is open. characters checks name first, then description, then
	 * coordinates.
	 */
	public class NavigationSaxHandler extends DefaultHandler
	{
		private boolean in_kmltag = false;
		private boolean in_placemarktag = false;
		private boolean in_nametag = false;
		private boolean in_descriptiontag = false;
		private boolean in_geometrycollectiontag = false;
		private boolean in_linestringtag = false;
		private boolean in_pointtag = false;
		private boolean in_coordinatestag = false;
	
		private NavigationDataSet navigationDataSet = new NavigationDataSet();
		/**
		 * Replaced at every coordinates start tag and cleared at every Placemark start tag, so it
		 * holds only the text of the current placemark's latest coordinates element, or is null.
		 */
		private StringBuffer buffer;
		/**
		 * Replaced at every name and description start tag; holds the text of that element.
		 */
		private StringBuffer text;
		
		public NavigationDataSet getParsedData()
		{
			// characters may deliver one text node in several chunks. This overwrites the current
			// placemark's coordinates with all chunks of its latest coordinates element joined and
			// trimmed. A placemark without coordinates keeps none.
			if (buffer != null)
				navigationDataSet.getCurrentPlacemark().setCoordinates(buffer.toString().trim());
			return this.navigationDataSet;
		}

		@Override
		public void startDocument() throws SAXException
		{
			// A fresh data set for each parsed document replaces the one from field
			// initialisation.
			this.navigationDataSet = new NavigationDataSet();
		}
		
		@Override
		public void endDocument() throws SAXException
		{
		}
	
		/** Gets be called on opening tags like:
		 * <tag>
		 * Can provide attribute(s), when xml was like:
		 * <tag attribute="attributeValue">*/
		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException
		{
			// Opening tags are matched case-sensitively on localName; "point" matches only the
			// lowercase spelling.
			if(localName.equals("kml"))
			{
				this.in_kmltag = true;
			}
			else if(localName.equals("Placemark"))
			{
				this.in_placemarktag = true;
				// Each Placemark starts a new object, which also replaces any placemark made for
				// text found before the first Placemark.
				this.navigationDataSet.setCurrentPlacemark(new Placemark());
				buffer = null;
			}
			else if(localName.equals("name"))
			{
				text = new StringBuffer();
				this.in_nametag = true;
			}
			else if(localName.equals("description"))
			{
				text = new StringBuffer();
				this.in_descriptiontag = true;
			}
			else if (localName.equals("GeometryCollection"))
			{
				this.in_geometrycollectiontag = true;
			}
			else if (localName.equals("LineString"))
			{
				this.in_linestringtag = true;
			}
			else if (localName.equals("point"))
			{
				this.in_pointtag = true;
			}
			else if (localName.equals("coordinates"))
			{
				// Starting with an empty buffer drops text from any earlier coordinates element.
				buffer = new StringBuffer();
				this.in_coordinatestag = true;
			}
		}
		
		/** Gets be called on closing tags like:
		 * </tag> */
		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException
		{
			if (localName.equals("kml"))
			{
				this.in_kmltag = false;
			}
			else if (localName.equalsIgnoreCase("Placemark"))
			{
				this.in_placemarktag = false;
				
				// The null-safe equals allows a placemark with no name. A later "Route" placemark
				// replaces an earlier one, and neither goes into the list.
				if ("Route".equals(this.navigationDataSet.getCurrentPlacemark().getTitle()))
				{
					this.navigationDataSet.setRoutePlacemark(this.navigationDataSet.getCurrentPlacemark());
				}
				else
				{
					this.navigationDataSet.addCurrentPlacemark();
				}
			}
			else if (localName.equals("name"))
			{
				this.in_nametag = false;
			}
			else if (localName.equalsIgnoreCase("description"))
			{
				this.in_descriptiontag = false;
			}
			else if (localName.equalsIgnoreCase("GeometryCollection"))
			{
				this.in_geometrycollectiontag = false;
			}
			else if (localName.equalsIgnoreCase("LineString"))
			{
				this.in_linestringtag = false;
			}
			else if (localName.equalsIgnoreCase("point"))
			{
				this.in_pointtag = false;
			}
			else if (localName.equalsIgnoreCase("coordinates"))
			{
				this.in_coordinatestag = false;
			}
		}

		/** Gets be called on the following structure:
		 * <tag>characters</tag> */
		@Override
		public void characters(char ch[], int start, int length)
		{
			// The parser may split one text into several chunks, so title, description and
			// coordinates are set from all chunks of the element so far. A placemark is created
			// lazily for text that comes before any Placemark, such as a document-level name.
			if(this.in_nametag)
			{
				if(navigationDataSet.getCurrentPlacemark() == null)
					this.navigationDataSet.setCurrentPlacemark(new Placemark());
				
				this.navigationDataSet.getCurrentPlacemark().setTitle(text.append(ch, start, length).toString());
			}
			else if(this.in_descriptiontag)
			{
				if(navigationDataSet.getCurrentPlacemark() == null)
					this.navigationDataSet.setCurrentPlacemark(new Placemark());
				
				this.navigationDataSet.getCurrentPlacemark().setDescription(text.append(ch, start, length).toString());
			}
			else if(this.in_coordinatestag)
			{
				if(navigationDataSet.getCurrentPlacemark() == null)
					this.navigationDataSet.setCurrentPlacemark(new Placemark());

				// The buffer collects all chunks; the placemark keeps them joined and trimmed.
				this.navigationDataSet.getCurrentPlacemark().setCoordinates(buffer.append(ch, start, length).toString().trim());
			}
		}
	}
	
	public class Placemark
	{
		String title;
		String description;
		String coordinates;
		String address;
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getCoordinates() {
			return coordinates;
		}
		public void setCoordinates(String coordinates) {
			this.coordinates = coordinates;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
	}
}

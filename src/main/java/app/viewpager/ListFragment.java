/*
 * Shows the application's shared feed as a list on phones or a grid on tablets. Each row has a
 * thumbnail and a title, and on phones also a relative age such as "5 hours ago". Tapping an item
 * raises an app-wide view counter and opens DetailCollection at the tapped position, sometimes
 * first showing an interstitial ad depending on the ad-shown flag and the counter. The next and
 * previous buttons move a 1-based start index by 25 and run AsyncLoadXMLFeed, which fetches and
 * SAX-parses that page off the UI thread. A non-empty result replaces both this fragment's feed
 * and the application's master feed, then refreshes the adapter.
 */
package app.viewpager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.core.DetailCollection;
import app.core.Main;
import app.image.DrawableBackgroundDownloader;
import app.parser.RSSFeed;
import app.parser.SAXYoutube;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import valsabex.libya.news.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ListFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * The feed the adapter renders, read live on every getCount and getView call; onCreate takes
	 * it from the application, and a non-empty page load replaces it.
	 */
	RSSFeed feed;
	/**
	 * Written on the background thread in doInBackground and read on the UI thread in
	 * onPostExecute; it is never reset, so it keeps the last parsed page until another parse
	 * succeeds.
	 */
	RSSFeed feedupdate;
	CustomListAdapter adapter; // Custom Adapter
	ListView lv; // List View
	GridView gv;
	/**
	 * 1-based value sent as the feed's start-index parameter; onClick moves it in steps of 25 and
	 * keeps it at 1 or more.
	 */
	int index = 1;
	int pos;
	/**
	 * Matches feed dates of the form "EEE, dd MMM yyyy HH:mm:ss Z"; Locale.US lets the English day
	 * and month names parse whatever the device locale is.
	 */
	SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);


	/**
	 * Created only when Play Services is available, so it can stay null; every click path checks
	 * for null before using it.
	 */
	private InterstitialAd interstitial;

	
    /**
     * Unit sizes for getTimeAgo; DAY_MILLIS is 86,400,000, which fits comfortably in an int.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
	
	Button next;
	Button previous;
	Button search;
	TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Uses the application's master feed, which is the same object that onPostExecute later
        // updates and that DetailCollection reads.
        feed= ((Main)getActivity().getApplication()).getMasterFeed();
        // Ads need Play Services; without them the user gets the platform error dialog, using
        // request code 10, and no interstitial is built.
        int errorcode = GooglePlayServicesUtil.isGooglePlayServicesAvailable( getActivity());
		if( errorcode == ConnectionResult.SUCCESS) {

			interstitial = new InterstitialAd(getActivity());
			interstitial.setAdUnitId(getResources().getString(R.string.interunitid));
			AdRequest ad = new AdRequest.Builder().build();
			interstitial.loadAd(ad);
	    } else {
			GooglePlayServicesUtil.getErrorDialog(errorcode,getActivity(),10).show();
	    }

    	
    }
    
    

                 
    /**
     * Create a new instance of ListFragment, providing the feed
     * as an argument.
     */
    public static ListFragment newInstance(RSSFeed feed) {
    	ListFragment f = new ListFragment();

        // Supply the feed as an argument.
        Bundle args = new Bundle();
        // putSerializable requires RSSFeed to be Serializable; the feed is stored under the key
        // "feed".
        args.putSerializable("feed",feed);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
       View view = null;
        // Large screens get the grid layout with no banner; other screens get the list layout with
        // a banner ad. Both layouts use the view id listView.
        if (isTablet(getActivity())){
        	
    	   view = inflater.inflate(R.layout.feed_list_tablet, container, false);
    	   gv=view.findViewById(R.id.listView);
    	   gv.setVerticalFadingEdgeEnabled(true);
        	adapter=new CustomListAdapter(getActivity());        	
        	gv.setAdapter(adapter);

        
        	// The counter is raised before it is read, so count includes this tap. Until an ad has
        	// been shown, a loaded interstitial is displayed and navigation waits for it to close;
        	// otherwise navigation happens at once. Once an ad has been shown, only the tap that
        	// makes count equal to 4 tries another. On this grid, the first-ad paths also finish
        	// the hosting activity.
        	gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		@Override
        		public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
        			

        			((Main)getActivity().getApplication()).increaseViewCount();

        			final int count = 	((Main)getActivity().getApplication()).getViewCount();

        			if (!((Main)getActivity().getApplication()).getAdShown()){

        				if( interstitial != null) {

        					if(interstitial.isLoaded()) {
        						interstitial.show();
        						// The listener is attached to the instance just shown, so
        						// onAdClosed still fires for it after the field is pointed at a
        						// new interstitial below.
        						interstitial.setAdListener(new AdListener(){
        							@Override
        							public void onAdClosed() {
        								super.onAdClosed();
        								Bundle extras2 = new Bundle();
        								Intent in2=new Intent(getActivity(), DetailCollection.class);
        								in2.putExtras(extras2);			
        								in2.putExtra("pos", position);
        								startActivity(in2);
        								getActivity().finish();

        							}
        						});

        						((Main)getActivity().getApplication()).setAdShown(true);
        						// A fresh interstitial is requested so that the later tap at count
        						// 4 has a loaded ad available.
        						int errorcode = GooglePlayServicesUtil.isGooglePlayServicesAvailable( getActivity());
        						if( errorcode == ConnectionResult.SUCCESS) {

        							interstitial = new InterstitialAd(getActivity());
        							interstitial.setAdUnitId(getResources().getString(R.string.interunitid));
        							AdRequest ad = new AdRequest.Builder().build();
        							interstitial.loadAd(ad);

        					    } else {
        							GooglePlayServicesUtil.getErrorDialog(errorcode,getActivity(),10).show();
        					    }


        					}
        					else{
        						// When the ad is not yet loaded, the ad-shown flag stays false, so
        						// the next tap tries the interstitial again.
        						Bundle extras2 = new Bundle();
        						Intent in2=new Intent(getActivity(), DetailCollection.class);
        						in2.putExtras(extras2);			
        						in2.putExtra("pos", position);
        						startActivity(in2);
        						getActivity().finish();
        					}

        				}
        				else{
        					Bundle extras2 = new Bundle();
        					Intent in2=new Intent(getActivity(), DetailCollection.class);
        					in2.putExtras(extras2);			
        					in2.putExtra("pos", position);
        					startActivity(in2);
        					getActivity().finish();
        				}

        			}
        			else if(count != 4){


        				Bundle extras2 = new Bundle();
        				Intent in2=new Intent(getActivity(), DetailCollection.class);
        				in2.putExtras(extras2);			
        				in2.putExtra("pos", position);
        				startActivity(in2);


        			}
        			else{

        				// This second-ad path shows the ad but requests no replacement, so the
        				// field keeps the instance that was already shown.
        				if( interstitial != null) {

        					if(interstitial.isLoaded()) {
        						interstitial.show();
        						interstitial.setAdListener(new AdListener(){
        							@Override
        							public void onAdClosed() {
        								super.onAdClosed();
        								Bundle extras2 = new Bundle();
        								Intent in2=new Intent(getActivity(), DetailCollection.class);
        								in2.putExtras(extras2);			
        								in2.putExtra("pos", position);
        								startActivity(in2);


        							}
        						});

        						((Main)getActivity().getApplication()).setAdShown(true);

        					}
        					else{
        						Bundle extras2 = new Bundle();
        						Intent in2=new Intent(getActivity(), DetailCollection.class);
        						in2.putExtras(extras2);			
        						in2.putExtra("pos", position);
        						startActivity(in2);

        					}
        				}




        				else{
        					Bundle extras2 = new Bundle();
        					Intent in2=new Intent(getActivity(), DetailCollection.class);
        					in2.putExtras(extras2);			
        					in2.putExtra("pos", position);
        					startActivity(in2);

        				}

        			}

        		}
        	});
           

        }
        else{
        	
        	   // Phone path: a ListView with the same tap logic as the grid, except the activity
        	   // is never finished.
        	   view = inflater.inflate(R.layout.feed_list, container, false);
        	   lv = view.findViewById(R.id.listView);
        	   lv.setVerticalFadingEdgeEnabled(true);
        	adapter=new CustomListAdapter(getActivity());        	
            lv.setAdapter(adapter);


        	// The flow matches the grid listener: first ad and preload, a direct open for counts
        	// other than 4, and a second attempt at count 4.
        	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		@Override
        		public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {


        			((Main)getActivity().getApplication()).increaseViewCount();
        			final int count = 	((Main)getActivity().getApplication()).getViewCount();


        			if (!((Main)getActivity().getApplication()).getAdShown()){

        				if( interstitial != null) {

        					if(interstitial.isLoaded()) {
        						interstitial.show();
        						interstitial.setAdListener(new AdListener(){
        							@Override
        							public void onAdClosed() {
        								super.onAdClosed();
        								Bundle extras2 = new Bundle();
        								Intent in2=new Intent(getActivity(), DetailCollection.class);
        								in2.putExtras(extras2);			
        								in2.putExtra("pos", position);
        								startActivity(in2);


        							}
        						});

        						((Main)getActivity().getApplication()).setAdShown(true);

        						// The shown interstitial is replaced by a newly loading one for
        						// the count-4 attempt.
        						int errorcode = GooglePlayServicesUtil.isGooglePlayServicesAvailable( getActivity());
        						if( errorcode == ConnectionResult.SUCCESS) {

        							interstitial = new InterstitialAd(getActivity());
        							interstitial.setAdUnitId(getResources().getString(R.string.interunitid));
        							AdRequest ad = new AdRequest.Builder().build();
        							interstitial.loadAd(ad);

        					    } else {
        							GooglePlayServicesUtil.getErrorDialog(errorcode,getActivity(),10).show();
        					    }




        					}
        					else{
        						// The ad is not ready, so the item opens immediately and the flag
        						// stays unset for a later retry.
        						Bundle extras2 = new Bundle();
        						Intent in2=new Intent(getActivity(), DetailCollection.class);
        						in2.putExtras(extras2);			
        						in2.putExtra("pos", position);
        						startActivity(in2);

        					}
        				}
        				else{
        					Bundle extras2 = new Bundle();
        					Intent in2=new Intent(getActivity(), DetailCollection.class);
        					in2.putExtras(extras2);			
        					in2.putExtra("pos", position);
        					startActivity(in2);
        				}

        			}
        			else if(count != 4){


        				Bundle extras2 = new Bundle();
        				Intent in2=new Intent(getActivity(), DetailCollection.class);
        				in2.putExtras(extras2);			
        				in2.putExtra("pos", position);
        				startActivity(in2);

        			}
        			else{

        				// The ad is shown without preloading a successor.
        				if( interstitial != null) {

        					if(interstitial.isLoaded()) {
        						interstitial.show();
        						interstitial.setAdListener(new AdListener(){
        							@Override
        							public void onAdClosed() {
        								super.onAdClosed();
        								Bundle extras2 = new Bundle();
        								Intent in2=new Intent(getActivity(), DetailCollection.class);
        								in2.putExtras(extras2);			
        								in2.putExtra("pos", position);
        								startActivity(in2);


        							}
        						});

        						((Main)getActivity().getApplication()).setAdShown(true);



        					}
        					else{
        						Bundle extras2 = new Bundle();
        						Intent in2=new Intent(getActivity(), DetailCollection.class);
        						in2.putExtras(extras2);			
        						in2.putExtra("pos", position);
        						startActivity(in2);


        					}
        				}




        				else{
        					Bundle extras2 = new Bundle();
        					Intent in2=new Intent(getActivity(), DetailCollection.class);
        					in2.putExtras(extras2);			
        					in2.putExtra("pos", position);
        					startActivity(in2);
        				}



        			}

        		}
        	});
        	

			// The banner exists only in the phone layout, so adView stays null on tablets; the
			// lifecycle methods below check for that.
			int errorcode = GooglePlayServicesUtil.isGooglePlayServicesAvailable( getActivity());
			if( errorcode == ConnectionResult.SUCCESS) {

				adView = view.findViewById(R.id.adView);

				AdListener listener = new AdListener() {
					@Override
					public void onAdFailedToLoad(int error) {
						super.onAdFailedToLoad(error);
						// Hides the banner when it fails to load, so it leaves no empty space
						// above or below the list.
						adView.setVisibility(View.GONE);
					}
				};

				adView.setAdListener(listener);

				AdRequest ad = new AdRequest.Builder().build();
				adView.loadAd(ad);
		    } else {
				GooglePlayServicesUtil.getErrorDialog(errorcode,getActivity(),10).show();
		    }

        	
        }

        // Both layouts must contain views with the next and previous ids, because they are wired
        // here without a null check.
        next = view.findViewById(R.id.next);
        previous = view.findViewById(R.id.previous);
        next.setOnClickListener(this);
        previous.setOnClickListener(this);

        return view;
}
	
	/**
	 * Assigned only in the phone branch of onCreateView.
	 */
	private AdView adView;
	
	/**
	 * Forwards the fragment's pause, resume and destroy to the banner so it stops and releases its
	 * work along with the fragment.
	 */
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}
	
	
    /**
     * Masks out the screen-size bits of the configuration; LARGE and XLARGE screens compare at or
     * above SCREENLAYOUT_SIZE_LARGE and count as tablets.
     */
    public static boolean isTablet(Context mContext) {
        return (mContext.getResources().getConfiguration().screenLayout &
        		Configuration.SCREENLAYOUT_SIZE_MASK)
        		>= Configuration.SCREENLAYOUT_SIZE_LARGE;

    }
	

    
    /**
     * Serves rows straight from the outer feed field, so after feed is replaced,
     * notifyDataSetChanged is enough to redraw with the new page.
     */
    class CustomListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        public DrawableBackgroundDownloader image;

        public CustomListAdapter(FragmentActivity activity) {
            layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Thumbnail sizes are 240 by 180 on tablets and 100 by 75 on phones, both in a 4:3
            // ratio.
            if (isTablet(activity)){
            	image=new DrawableBackgroundDownloader(activity, 240, 180);
            }
            else {
            	 image=new DrawableBackgroundDownloader(activity, 100, 75);
            }
           
        }
 
        public int getCount() {
            return feed.getItemCount();
        }
 
        /**
         * Returns the position itself, not the feed item; callers must look the item up through
         * feed.
         */
        public Object getItem(int position) {
            return position;
        }
 
        public long getItemId(int position) {
            return position;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; a new row is inflated only when none is passed
            // in, with no parent attached.
            if (convertView == null) {
            	if (isTablet(getActivity())){
            		convertView = layoutInflater.inflate(R.layout.list_item_tablet, null);
            	} else {
            		convertView = layoutInflater.inflate(R.layout.list_item, null);
                }
            }
            
            ImageView thumbnail = convertView.findViewById(R.id.thumbnail);
			TextView titleView = convertView.findViewById(R.id.title);
			TextView date = convertView.findViewById(R.id.date);
            
            // Each bind requests the thumbnail for this position into the possibly recycled
            // ImageView.
            image.loadDrawable(feed.getItem(position).getImage(),thumbnail, null);
            titleView.setText(feed.getItem(position).getTitle());
            // On tablets the date view is left untouched, so only phone rows show a relative age.
            if (isTablet(getActivity())){



            } else {
				try {

					// Converts the feed's date text to epoch millis and then to a relative phrase;
					// if the date cannot be parsed, the field is blanked.
					Date newdate = dateFormat2.parse(feed.getItem(position).getDate());

					date.setText(getTimeAgo(newdate.getTime(),getActivity()));

				} catch (ParseException e) {
					e.printStackTrace();
					date.setText("");
				}

            }




				
            return convertView;
        }
    }
    
    
	/**
	 * Values below 10^12 are taken as seconds and multiplied by 1000; millisecond timestamps for
	 * recent times are above that bound.
	 */
	public static String getTimeAgo(long time, Context ctx) {    
	    if (time < 1000000000000L) {
	        // if timestamp given in seconds, convert to millis
	        time *= 1000;
	    }
	 
	    long now = System.currentTimeMillis();
	    // A future time or a non-positive time gives null rather than a phrase.
	    if (time > now || time <= 0) {
	        return null;
	    }
	 
	    final long diff = now - time;
	    if (diff < MINUTE_MILLIS) {
	        return "just now";
	    } else if (diff < 2 * MINUTE_MILLIS) {
	        return "a minute ago";
	    } else if (diff < 50 * MINUTE_MILLIS) {
	        // Whole minutes, truncated. For example, a diff of 49.9 minutes gives "49 minutes
	        // ago", while anything from 50 up to 89 minutes becomes "an hour ago".
	        return diff / MINUTE_MILLIS + " minutes ago";
	    } else if (diff < 90 * MINUTE_MILLIS) {
	        return "an hour ago";
	    } else if (diff < 120 * MINUTE_MILLIS) {
	        // This covers 90 to 119 minutes. The integer division gives 1, so 100 minutes becomes
	        // "1 hour ago".
	        return diff / HOUR_MILLIS + " hour ago";
	    } else if (diff < 24 * HOUR_MILLIS) {
	        // From 2 to 23 hours, truncated; 5.5 hours gives "5 hours ago". The next branch covers
	        // 24 to 47 hours, which read as "yesterday".
	        return diff / HOUR_MILLIS + " hours ago";
	    } else if (diff < 48 * HOUR_MILLIS) {
	        return "yesterday";
	    } else {
	        // Whole days; 72 hours gives "3 days ago".
	        return diff / DAY_MILLIS  + " days ago";
	    }
	}
    
	

	/**
	 * Fetches one page of the feed on a worker thread and hands it to the UI thread in
	 * onPostExecute.
	 */
	private class AsyncLoadXMLFeed extends AsyncTask<Void, Void, Void> {

		private int number;
		
		public void initialize(int number) {
			this.number=number;
		}


		
	@Override
	protected Void doInBackground(Void... arg0) {
		
        try {
				
        		// The start-index is appended with "&", so the base feed URL must already have a
        		// query string. For example, index 26 adds "&start-index=26".
        		String url= feed.getFeedURL()+"&start-index="+index;

				URL feedUrl;
				feedUrl = new URL(url);
				SAXParserFactory pf = SAXParserFactory.newInstance();
				SAXParser sp = pf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// do not resolve external entities from the remote feed
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// SAXYoutube collects the parsed entries into an RSSFeed, which getFeed returns.
				SAXYoutube sh = new SAXYoutube();
				xr.setContentHandler(sh);
				xr.parse(new InputSource(feedUrl.openStream()));
				
				feedupdate = sh.getFeed();
				// Keeps the base URL without start-index, so the next page is built from the base
				// and the index parameter is not stacked.
				feedupdate.setFeedURL(feed.getFeedURL());
				

			} catch (MalformedURLException e) {
				// Failures are only logged. feedupdate keeps its earlier value, and onPostExecute
				// acts on whatever that value is.
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        
        return null;
        
        
	}

	/**
	 * Only a non-empty page replaces the list. An empty page, for example one past the end, leaves
	 * the display unchanged, while index keeps its new value.
	 */
	@Override
	protected void onPostExecute(Void result) {
		// always in UI thread
		
		if (feedupdate != null && feedupdate.getItemCount()>0) {

				// The fragment and the application are updated together, so the adapter and
				// DetailCollection both see the same page.
				feed=feedupdate;	
				// DetailCollection reads the master feed, so a tap opens an item of this page.
				((Main)getActivity().getApplication()).setMasterFeed(feed);
				adapter.notifyDataSetChanged();		
				if (isTablet(getActivity())){
					// Scrolls back to the first row of the new page.
					gv.setSelection(0);	
				} else {
					lv.setSelection(0);	
				}

			}
	}

	}

	/**
	 * Any click that is not on next is treated as previous. For example, index 1 goes to 26 after
	 * next and to 51 after another next, while previous from 1 stays at 1.
	 */
	@Override
	public void onClick(View v) {
		// A page is 25 items, the feed's default max-results.
		if (v == next) {
			index += 25;
		} else {
			index = Math.max(1, index - 25);
		}
		// A new task is needed for each click because an AsyncTask instance can run only once;
		// clicking quickly can start several loads that overlap.
		new AsyncLoadXMLFeed().execute();
	}
        
}

/*
 * Downloads forum lists, per-forum thread pages and per-thread post pages through
 * m_cWarcraftForums and stores them in m_cDatabase. Each kind of download runs on its own worker
 * thread behind a cancelable progress dialog, and the worker then hands back to the UI thread to
 * dismiss the dialog and call a completion listener. The workers and the dialog's cancel handler
 * share the volatile abort flag. Each batch of inserts runs in one database transaction that is
 * committed only if no abort was seen. onCreate must run first because it opens the database that
 * every download uses.
 */
package com.garlerio.warcraftforumviewer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

public class WarcraftBaseActivity extends BaseActivity
{
	public static final String	TAG							= "WarcraftBaseActivity";
	/**
	 * Its forum URL is set again from preferences on every resume.
	 */
	protected WarcraftForums		m_cWarcraftForums			= new WarcraftForums();
	protected WarcraftDataStorage	m_cDatabase					= null;

	/**
	 * Each worker field is non-null while a worker of that kind is running, and the matching
	 * threadDownload method refuses to start a second one while it is set.
	 */
	protected Thread				m_cThreadDownloadForums		= null;
	protected Thread				m_cThreadDownloadThreads	= null;
	protected Thread				m_cThreadDownloadPosts		= null;
	/**
	 * Volatile because the cancel handler writes it on the UI thread while the worker loops read
	 * it.
	 */
	protected volatile boolean		m_bAbortDownload			= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_cDatabase = new WarcraftDataStorage(this);
		m_cDatabase.open();
	}

	/**
	 * Only raises the flag; the loops check it between items, so a network call that is already
	 * running is not cut short.
	 */
	public void abortDownload()
	{
		m_bAbortDownload = true;
	}

	public void downloadForums()
	{
		// Cleared on entry so a cancel from an earlier download does not stop this one.
		m_bAbortDownload = false;

		ArrayList<WarcraftForums.WarcraftForum>	arrayForums	 = m_cWarcraftForums.getForumList();

		// A null or empty fetch returns before anything is deleted, so the stored forums are kept.
		if (arrayForums==null || arrayForums.size() <= 0 || m_bAbortDownload)
			return;
		
		
		m_cDatabase.deleteForums();
				
		m_cDatabase.beginTransaction();
		
		int	iCount	 = arrayForums.size();
		// An abort stops the loop before the next item, and the transaction is then ended with
		// false.
		for (int iIndex = 0; iIndex < iCount && !m_bAbortDownload; iIndex++)
		{
			m_cDatabase.addForum(arrayForums.get(iIndex));
		}

		// Finish transaction (either commit (on success) or rollback (on failure))
		m_cDatabase.endTransaction(!m_bAbortDownload);			
	}

	public void downloadThreads(long lForumID, int iPage)
	{
		// Pages count from 1; for example, 0 or -3 becomes 1, which also means the forum's stored
		// threads are replaced.
		if (iPage < 1)
			iPage = 1;
		m_bAbortDownload = false;
	
		WarcraftForums.WarcraftForum	forum	 = m_cDatabase.getForum(lForumID);
		if (forum == null || m_bAbortDownload)
			return;
	
		ArrayList<WarcraftForums.WarcraftThread>	arrayThreads	 = m_cWarcraftForums.getThreads(forum.m_sURL, iPage);
		if (arrayThreads == null || m_bAbortDownload)
			return;
	
		// Page 1 replaces the forum's threads, while later pages are added to what is already
		// stored.
		if (iPage == 1)
			m_cDatabase.deleteThreads(lForumID);
	
		WarcraftForums.WarcraftThread	thread	 = null;
	
		m_cDatabase.beginTransaction();
		{
			int	iCount	 = arrayThreads.size();
			for (int iIndex = 0; iIndex < iCount && !m_bAbortDownload; iIndex++)
			{
				thread = arrayThreads.get(iIndex);
				thread.m_lForum = lForumID;
	
				// After page 1 the table has just been cleared, so nothing needs checking. On
				// later pages, threads already stored are skipped.
				if (iPage <= 1 || !m_cDatabase.isThread(thread))
					m_cDatabase.addThread(thread);
			}
	
			// m_iRetrievedPages records the page just fetched, not the highest page fetched so
			// far.
			forum.m_lLastRetrieved = System.currentTimeMillis();
			forum.m_iRetrievedPages = iPage;
			// The page count is requested only while the stored value is still 0, so it is fetched
			// once per forum record.
			if (forum.m_iMaxPages == 0)
				forum.m_iMaxPages = m_cWarcraftForums.getThreadMaxPages(forum.m_sURL);
	
			m_cDatabase.updateForum(forum.m_lID, forum);
		}
		m_cDatabase.endTransaction(!m_bAbortDownload);
		}

		public void downloadPosts(long lThreadID, int iPage)
		{
		if (iPage < 1)
			iPage = 1;
		m_bAbortDownload = false;
	
		WarcraftForums.WarcraftThread	thread	 = m_cDatabase.getThread(lThreadID);
		if (thread == null || m_bAbortDownload)
			return;
	
		ArrayList<WarcraftForums.WarcraftPost>	arrayPosts	 = m_cWarcraftForums.getPosts(thread.m_sURL, iPage);
		if (arrayPosts == null || m_bAbortDownload)
			return;
	
		// Page 1 replaces the thread's posts; later pages are appended.
		if (iPage == 1)
			m_cDatabase.deletePosts(lThreadID);
	
		m_cDatabase.beginTransaction();
		{
			// Store posts in database
			int	iCount	 = arrayPosts.size();
			for (int iIndex = 0; iIndex < iCount && !m_bAbortDownload; iIndex++)
			{
				WarcraftForums.WarcraftPost	post	 = arrayPosts.get(iIndex);
				post.m_lThread = lThreadID;
	
				// TODO Check first if post is already present (i.e. with same user and only vary time and/or content?)
				m_cDatabase.addPost(post);
			}
	
			// Update retrieval column
			thread.m_lLastRetrieved = System.currentTimeMillis();
			// Same bookkeeping as for forums: the time of retrieval and the page just fetched.
			thread.m_iRetrievedPages = iPage;
			m_cDatabase.updateThread(thread.m_lID, thread);
		}
		m_cDatabase.endTransaction(!m_bAbortDownload);
		}

		/**
		 * Must be called on the UI thread because it shows a dialog. The worker clears all threads
		 * and posts, so none are left over from the forum list being replaced.
		 */
		protected void threadDownloadForums(final DownloadCompleteListener onDownloadCompleteListener)
		{
		if (m_cThreadDownloadForums != null)
			return;

		// The last three arguments make the dialog indeterminate and cancelable and attach the
		// cancel handler.
		m_cProgressDialog = ProgressDialog.show(this,
						getString(R.string.app_name), 
						getString(R.string.downloading),
						true,
						true,
						new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
							// Runs on the UI thread, so the join below can block the UI for up to
							// three seconds.
							if (m_cThreadDownloadForums != null)
							{
									abortDownload();
							try
							{
									// Gives the worker up to 3 seconds to notice the abort flag;
									// after that it is interrupted and left to end on its own.
									m_cThreadDownloadForums.join(3000);
							}
							catch (InterruptedException e)
							{
									// NOP
							}
							if (m_cThreadDownloadForums != null)
							{
									m_cThreadDownloadForums.interrupt();
									m_cThreadDownloadForums = null;
							}
							}
							}
						});

		m_cThreadDownloadForums = new Thread()
		{
			@Override
			public void run()
			{
				m_cDatabase.deleteThreads();
				m_cDatabase.deletePosts();
				downloadForums();

				// The dialog and listener are touched only on the UI thread. This runs whenever
				// the worker gets this far, whether or not the download was aborted.
				runOnUiThread(new Runnable()										 
				{
					@Override
					public void run()
					{
					if (m_cProgressDialog != null)
					{
							m_cProgressDialog.dismiss();
							m_cProgressDialog = null;
					}
					if (onDownloadCompleteListener != null)
					onDownloadCompleteListener.onComplete();
					}
				});

				// Cleared last, so a new start is refused until this worker has finished.
				m_cThreadDownloadForums = null;
			}
		};
		m_cThreadDownloadForums.start();
		}

		public interface DownloadCompleteListener
		{
			void onComplete();
		}

		/**
		 * Same guard, dialog and cancel pattern as the forum download. The worker clears the posts
		 * of every thread before fetching one page of this forum's threads.
		 */
		protected void threadDownloadThreads(final long lForumID, final int iPage, final DownloadCompleteListener onDownloadCompleteListener)
		{
		if (m_cThreadDownloadThreads != null)
			return;

		m_cProgressDialog = ProgressDialog.show(this,
						getString(R.string.app_name), 
						getString(R.string.downloading),
						true,
						true,
						new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
							if (m_cThreadDownloadThreads != null)
							{
									abortDownload();
							try
							{
									m_cThreadDownloadThreads.join(3000);
							}
							catch (InterruptedException e)
							{
									// NOP
							}
							if (m_cThreadDownloadThreads != null)
							{
									m_cThreadDownloadThreads.interrupt();
									m_cThreadDownloadThreads = null;
							}
							}
							}
						});

		m_cThreadDownloadThreads = new Thread()
		{
			@Override
			public void run()
			{
				// Clean up posts in database
				m_cDatabase.deletePosts();

				downloadThreads(lForumID, iPage);

				runOnUiThread(new Runnable()										 
				{
					@Override
					public void run()
					{
					if (m_cProgressDialog != null)
					{
							m_cProgressDialog.dismiss();
							m_cProgressDialog = null;
					}
					if (onDownloadCompleteListener != null)
					onDownloadCompleteListener.onComplete();
					}
				});

				m_cThreadDownloadThreads = null;
			}
		};
		m_cThreadDownloadThreads.start();
		}

		/**
		 * Same pattern again, but nothing is cleared beyond what downloadPosts itself does on page
		 * 1.
		 */
		protected void threadDownloadPosts(final long lThreadID, final int iPage, final DownloadCompleteListener onDownloadCompleteListener)
		{
		if (m_cThreadDownloadPosts != null)
			return;

		m_cProgressDialog = ProgressDialog.show(this,
						getString(R.string.app_name), 
						getString(R.string.downloading),
						true,
						true,
						new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
							if (m_cThreadDownloadPosts != null)
							{
									abortDownload();
							try
							{
									m_cThreadDownloadPosts.join(3000);
							}
							catch (InterruptedException e)
							{
									// NOP
							}
							if (m_cThreadDownloadPosts != null)
							{
									m_cThreadDownloadPosts.interrupt();
									m_cThreadDownloadPosts = null;
							}
							}
							}
						});

		m_cThreadDownloadPosts = new Thread()
		{
			@Override
			public void run()
			{
				downloadPosts(lThreadID, iPage);

				runOnUiThread(new Runnable()										 
				{
					@Override
					public void run()
					{
					if (m_cProgressDialog != null)
					{
							m_cProgressDialog.dismiss();
							m_cProgressDialog = null;
					}
					if (onDownloadCompleteListener != null)
					onDownloadCompleteListener.onComplete();
					}
				});

				m_cThreadDownloadPosts = null;
			}
		};
		m_cThreadDownloadPosts.start();
		}

		@Override
		protected void onResume()
		{
		super.onResume();

		// Read again on every resume, so a changed setting takes effect the next time the activity
		// is shown. WarcraftForums.DEFAULT_URL_FORUM_LIST is passed as the fallback.
		m_cWarcraftForums.setForumURL(getPreference(Settings.SETTING_FORUM_URL, WarcraftForums.DEFAULT_URL_FORUM_LIST));
		}

}

/*
 * Keeps a FIFO queue of byte chunks in a ring of reusable nodes: put copies each chunk into the
 * node at the write cursor, and get or read take data from the read cursor. The ring starts with
 * eight nodes and grows by one whenever a put arrives while every node holds unread data, so
 * queued chunks are not overwritten. get returns the rest of the head chunk, while read fills a
 * caller's buffer across chunk boundaries and can stop inside a chunk, keeping that offset for the
 * next call. put, get, read, empty, size and clear do their cursor and counter work while holding
 * the poolIndex monitor.
 */
package com.elvotro.android.data;

import com.elvotro.android.lib.Logger;

import java.util.Arrays;

public class SourceQueue {
	static Logger logger = Logger.getInstance(SourceQueue.class);
	/**
	 * Write position counted modulo the ring size; put compares it with getIndex to tell a full
	 * ring from one with free nodes.
	 */
	private int setIndex = 0;
	/**
	 * Read position, advanced modulo the ring size each time get or read uses up a node.
	 */
	private int getIndex = 0;
	/**
	 * Zero means empty; a positive count together with equal indices means the ring is full.
	 */
	private int leastLength = 0; // 缓存的数据块的数量
	/**
	 * Ring size kept in a mutable wrapper because the same object is the lock, so put can raise
	 * the size without replacing the monitor other threads wait on.
	 */
	private IntegerClass poolIndex = new IntegerClass(8); // 内部数据池的DataNode数量
	/**
	 * Offset inside getNode where the next read starts; reset to zero when that node is used up.
	 */
	private int readIndex = 0; // 最后一次读取的指针
	/**
	 * Total bytes copied by the current read call, -1 until the first copy.
	 */
	private int readLength = 0; // 读取的数量
	/**
	 * The initializer gives getNode the same first node as inputNode before init builds the ring,
	 * so reading and writing both start at node 0.
	 */
	private DataNode inputNode = new DataNode(0), getNode = inputNode; // 初始化数据池

	public SourceQueue() {
		init();
	}

	/**
	 * 初始化数据池，构成环形双向链表
	 */
	private void init() {
		inputNode.setNextNode(inputNode);
		inputNode.setProNode(inputNode);
		DataNode tempNode = inputNode;
		for (int i = 1; i < poolIndex.value; i++) {
			// Each new node is spliced in after the previous one and before node 0, so the ring
			// ends up 0, 1, ..., 7 and back to 0.
			tempNode = new DataNode(i);
			tempNode.setNextNode(inputNode.getNextNode());
			tempNode.setProNode(inputNode);
			tempNode.getNextNode().setProNode(tempNode);
			inputNode.setNextNode(tempNode);
			inputNode = tempNode;

		}
		// inputNode ends on the last created node, so one more step returns it to node 0, where
		// getNode also points.
		inputNode = inputNode.getNextNode();
	}

	/**
	 * 数据节点，释放空间时候注意设置为null。
	 */
	public static class DataNode {
		private DataNode nextNode = null;
		private DataNode proNode = null;
		/**
		 * Backing buffer, possibly longer than the valid data after reuse; only the first
		 * dataLength bytes count.
		 */
		private byte[] mData = null;
		private int nodeIndex = 0; // Data node
		private int dataLength = 0; // data的长度，readIndex与dataLength相等才能表示读取完成

		/**
		 * 无参数的构造函数
		 */
		public DataNode() {
		}

		public DataNode(int i) {
			nodeIndex = i;
		}

		/**
		 * 有参数的构造函数 dataNode 下一个数据节点
		 */
		public DataNode(DataNode dataNode, DataNode proNode) {
			nextNode = dataNode;
			this.proNode = proNode;
		}

		/**
		 * 有参数的构造函数 data 待设置的数据片段
		 */
		public DataNode(byte[] data, DataNode nextNode, DataNode proNode) {
			// Copies the caller's array, so later changes to it do not reach the node.
			dataLength = data.length;
			mData = new byte[dataLength];
			System.arraycopy(data, 0, mData, 0, dataLength);
			this.nextNode = nextNode;
			this.proNode = proNode;
		}

		/**
		 * 更改数据段
		 * 
		 * @param data
		 *            待设置的数据片段，更改后内存不释放
		 * @param indexStart
		 *            复制的data的起始位置
		 * @param len
		 *            复制的data的长度
		 * @return boolean true为成功，false为失败
		 */
		public boolean updateData(byte data[], int indexStart, int len) {
			boolean result = false;
			try {
				// Other bad bounds make the allocation or arraycopy throw, which the catch turns
				// into false.
				if (data == null || len > data.length - indexStart) {
					return result;
				}
				dataLength = len;
				// A buffer that is large enough is reused, so a node that once held 10 bytes keeps
				// its 10-byte array when given 4.
				if (mData == null || mData.length < dataLength) {
					mData = new byte[dataLength];
				}
				System.arraycopy(data, indexStart, mData, 0, dataLength);
				// Zeroes the leftover tail, bytes 4 to 9 in that case, so an earlier chunk's bytes
				// do not stay behind the valid length.
				Arrays.fill(mData, dataLength, mData.length, (byte) 0x00);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * 更改数据段
		 * 
		 * @param data
		 *            待设置的数据片段，更改后内存不释放
		 * @return boolean true为成功，false为失败
		 */
		public boolean updateData(byte data[]) {
			// data must not be null here, because its length is read before the checked overload
			// runs.
			return updateData(data, 0, data.length);
		}

		/**
		 * 设置下一个封装好数据的节点
		 * 
		 * @param dataNode
		 *            待设置的数据节点
		 */
		public void setNextNode(DataNode dataNode) {
			nextNode = dataNode;
		}

		/**
		 * 返回数据
		 * 
		 * @return byte[] 节点中包含的数据
		 */
		public byte[] getMData() {
			return mData;
		}

		/**
		 * 返回下一个数据节点
		 * 
		 * @return DataNode 下一个数据节点
		 */
		public DataNode getNextNode() {
			return nextNode;
		}

		public void setProNode(DataNode proNode) {
			this.proNode = proNode;
		}

		public DataNode getProNode() {
			return proNode;
		}
	}

	private class IntegerClass {
		int value = 0;

		public IntegerClass(int value) {
			this.value = value;
		}
	}

	public void put(byte[] data) {
		this.put(data, 0, data.length);
	}

	/**
	 * 输入 在队列的末尾添加一个元素
	 * 
	 * @param data
	 *            待复制的数据
	 * @param indexStart
	 *            复制的data的起始位置
	 * @param len
	 *            复制的data的长度
	 */
	public void put(byte[] data, int indexStart, int len) {
		synchronized (poolIndex) {

			DataNode temp;
			try {
				// pool有多余的节点
				if (getIndex != setIndex || leastLength <= 0) {
					inputNode.updateData(data, indexStart, len);
					inputNode = inputNode.getNextNode();
					setIndex++;
					setIndex = setIndex % poolIndex.value;

				} else {
					// pool已满，插入新节点扩容
					poolIndex.value++;
					// When full, the write cursor has caught up with the read cursor, so the new
					// node goes just before it, after the newest chunk, while inputNode and
					// setIndex stay where they are.
					temp = new DataNode(inputNode, inputNode.getProNode());
					temp.updateData(data, indexStart, len);
					temp.getProNode().setNextNode(temp);
					inputNode.setProNode(temp);
				}
				// Rises on both branches, keeping it equal to chunks written minus chunks
				// consumed.
				leastLength++;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return;
	}

	/**
	 * 得到队列的头部元素
	 * 
	 * @return byte[]读取到的数据
	 */
	public byte[] get() {
		synchronized (poolIndex) {
			byte[] mByteBuffer = null;
			try {
				// An empty queue yields null, not an empty array.
				if (leastLength <= 0) {
					return mByteBuffer;
				}
				// Only the unread part is returned: if read already took 2 bytes of a 5-byte
				// chunk, get returns the last 3.
				mByteBuffer = new byte[getNode.dataLength - readIndex];
				System.arraycopy(getNode.getMData(), readIndex, mByteBuffer, 0, mByteBuffer.length);
				getNode = getNode.getNextNode();
				getIndex++;
				getIndex = getIndex % poolIndex.value;
				leastLength--;
				readIndex = 0;// 读取完一个节点 指针0
			}
			catch (Exception e) {
				e.printStackTrace();
				mByteBuffer = null;
			}
			return mByteBuffer;
		}
	}

	/**
	 * 读取数据
	 * 
	 * @param buffer
	 *            读取到的数据
	 * @return int 读取的数据数量，返回-1表示没有正确读取数据
	 */
	public int read(byte[] buffer) {
		// A null buffer gives -1; otherwise the whole buffer is the target.
		return buffer == null ? -1 : read(buffer, 0, buffer.length);
	}

	/**
	 * 按参数指定读取数据
	 * 
	 * @param buffer
	 *            读取到的数据
	 * @param indexStart
	 *            用于复制到buffer中的数据的起始位置
	 * @param len
	 *            复制的数据的长度
	 * @return int 读取的数据数量，返回-1表示没有正确读取数据
	 */
	public int read(byte[] buffer, int indexStart, int len) {
		int result = -1;
		// 参数无效
		if (buffer == null || len > buffer.length - indexStart) {
			return result;
		}
		// 最后一次读取的长度
		int temReadlength = len;
		// Starting at -1 makes a call that copies nothing, because the queue is empty or len is 0,
		// return -1 rather than 0.
		readLength = -1;
		synchronized (poolIndex) {
			try {
				// buffer足够，在一次读取范围内 读取全部
				while (leastLength > 0 && temReadlength > 0) {
					byte[] mData = getNode.getMData();
					if (getNode.dataLength - readIndex < temReadlength) {
						temReadlength = getNode.dataLength - readIndex;
					}
					System.arraycopy(mData, readIndex, buffer, indexStart, temReadlength);
					readIndex += temReadlength;
					// Only a fully consumed node leaves the queue; a partial read keeps the node
					// and its offset.
					if (readIndex == getNode.dataLength) {
						readIndex = 0;
						leastLength--;
						getIndex++;
						getIndex = getIndex % poolIndex.value;
						getNode = getNode.getNextNode();
					}
					readLength = (readLength < 0 ? 0 : readLength) + temReadlength;
					indexStart += temReadlength;
					// The next pass asks for whatever part of len is still unfilled.
					temReadlength = len - readLength;
				}

				result = readLength;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * 判断队列是否为空
	 * 
	 * @return boolean true为空，false为非空
	 */
	public boolean empty() {
		synchronized (poolIndex) {
			return leastLength <= 0;
		}
	}

	/**
	 * 返回队列中数据节点的数量
	 * 
	 * @return int 数据节点的数量
	 */
	public int size() {
		synchronized (poolIndex) {
			return leastLength;
		}
	}

	public void clear() {
		synchronized (poolIndex) {
			// Drops all unread chunks by moving the read cursor onto the write cursor; node
			// buffers and the ring size are kept.
			leastLength = 0;
			setIndex = 0;
			getIndex = 0;
			getNode = inputNode;
			readIndex = 0;
		}
	}

	/**
	 * Queues seven chunks of 4 to 10 bytes holding 0, 1, 2 and so on, then reads into a 100-byte
	 * buffer; the 49 queued bytes fit, so the first read returns them all and the loop ends.
	 */
	public static void main(String[] args) {
		SourceQueue sourceQueue = new SourceQueue();
		byte[] temp;
		for (int i = 4; i <= 10; i++) {
			temp = new byte[i];
			for (int j = 0; j < temp.length; j++) {
				temp[j] = (byte) j;
				System.out.print(temp[j] + ",");
			}
			System.out.println();
			sourceQueue.put(temp);
		}
		System.out.println();
		temp = new byte[100];
		while (!sourceQueue.empty()) {
			int length = sourceQueue.read(temp);
			if (length > 0) {
				System.out.println("length:" + length);
				for (int j = 0; j < length; j++) {
					byte b = temp[j];
					System.out.print(temp[j] + ",");
				}
				System.out.println();
			}
		}
		System.out.println("end  :" + System.currentTimeMillis());
		System.out.println("================");

	}
}

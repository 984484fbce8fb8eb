/*
 * Stand-in for the engine's platform header (system/platform.h), which is not part of this
 * project. idlc reads it first on every run; it declares only the engine types that the
 * generated C++ names, so that the generated code can be checked with a C++ compiler.
 */
#ifndef SYSTEM_PLATFORM_H
#define SYSTEM_PLATFORM_H

#include <cstddef>
#include <mutex>
#include <string>

typedef unsigned char byte;
typedef std::string string;
typedef std::wstring unicode;

/*
 * Holds a lock for the life of the object; a synchronized block declares one on its object.
 */
class Lock {
public:
	Lock(const void* object) {
		mutex().lock();
	}
	~Lock() {
		mutex().unlock();
	}
private:
	static std::recursive_mutex& mutex() {
		static std::recursive_mutex m;
		return m;
	}
};

#endif
